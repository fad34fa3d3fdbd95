/*
 * Room queries over combo: rows by idCombo or idMat, their idCombo values or distinct
 * ordem/idCombo pairs, plus insert and wipe.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ComboDao {
    /**
     * REPLACE overwrites a row whose id already exists; with id 0 Room assigns a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(t: Combo)
    @Query("SELECT * FROM combo WHERE idCombo =:id order by idItem")
    fun getByidCombo(id: Int):List<Combo>
    @Query("SELECT * FROM combo WHERE idMat =:id order by idCombo")
    fun getByidMat(id: Int):List<Combo>

    @Query("SELECT idCombo FROM combo WHERE idMat =:id order by idCombo")
    fun getIdComboByidMat(id: Int):List<Int>

    /**
     * distinct applies to the pair, so repeated rows of one combo collapse, unlike
     * getIdComboByidMat.
     */
    @Query("SELECT distinct ordem,idCombo FROM combo WHERE idMat =:id order by idCombo")
    fun getOrdem(id: Int):List<ComboOrdem>

    @Query("DELETE from combo")
    fun limpar()


}
