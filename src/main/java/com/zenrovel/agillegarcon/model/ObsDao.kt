/*
 * Room DAO for the obs table that stores rows, fetches them by idMat or tipo, or clears them all.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ObsDao {

    /**
     * A row whose id already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obs: Obs)

    @Query("SELECT * FROM obs WHERE idMat = :id")
    fun getObsByMat(id: Int): List<Obs>

    @Query("SELECT * FROM obs WHERE tipo = :tipo")
    fun getObsByTipo(tipo: String): List<Obs>

    @Query("DELETE FROM obs")
    fun limpar()
}
