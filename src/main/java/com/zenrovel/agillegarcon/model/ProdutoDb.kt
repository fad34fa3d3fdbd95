/*
 * Room entity for table produtodb, keyed by id, storing one img string.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "produtodb")
data class ProdutoDb(
    @PrimaryKey
    val id:Int,
    val img:String){

}
