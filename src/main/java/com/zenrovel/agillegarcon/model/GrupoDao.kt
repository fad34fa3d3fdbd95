/*
 * Room access to grupo: insert-or-replace by id, delete all rows, and list every row sorted by
 * descri.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GrupoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(t: Grupo)
    @Query("DELETE from grupo")
    fun limpar()
    @Query("SELECT * FROM grupo order by descri")
    fun getAllRegistro():List<Grupo>
}
