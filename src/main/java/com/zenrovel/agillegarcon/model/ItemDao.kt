/*
 * Room queries over item: insert or replace, list by idPai, total, quantity update, deletes, and
 * lookup by id returning null when absent.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(t: Item)
    @Query("SELECT * FROM item Order by idPai")
    fun getAll():List<Item>

    /**
     * Multiplies per row before summing: rows (2, 3.5) and (1, 4.0) give 11.0.
     */
    @Query("Select SUM(qtd * valor) from item")
    fun getTotal(): Double

    /**
     * Same REPLACE insert: an existing id is replaced wholesale.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateItem(t: Item)

    @Query("Update item SET qtd =:qtd WHERE id =:id ")
    fun upQtd(id:Int,qtd:Double)

    @Query("DELETE from item where id=:id")
    fun excluiritem(id: Int)
    /**
     * Deletes rows whose idPai matches; the row with that id itself stays.
     */
    @Query("DELETE from item where idPai=:id")
    fun excluiritemByIdPai(id: Int)
    @Query("DELETE from item")
    fun limpar()
    @Query("SELECT * FROM item Where id=:id")
    fun findById(id: Int): Item?

}
