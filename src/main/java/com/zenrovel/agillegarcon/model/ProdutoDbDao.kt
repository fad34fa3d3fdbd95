/*
 * Room access to produtodb: insert or overwrite rows, fetch by id, clear all.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProdutoDbDao {
    /**
     * REPLACE makes inserting an existing id overwrite that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(produtoDb: ProdutoDb)
    @Query("Select * from produtodb where id=:id")
    fun getProdutoDbById(id:Int): ProdutoDb
    @Query("DELETE from produtodb")
    fun limpar()


}
