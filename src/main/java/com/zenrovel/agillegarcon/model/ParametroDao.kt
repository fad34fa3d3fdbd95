/*
 * Room DAO to insert, read and clear parametro rows.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ParametroDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(para: Parametro)

    /**
     * Without ORDER BY, which row LIMIT 1 returns is unspecified when several exist.
     */
    @Query("SELECT * FROM parametro LIMIT 1")
    fun getParametro(): Parametro

    @Query("DELETE FROM parametro")
    fun limpar()
}
