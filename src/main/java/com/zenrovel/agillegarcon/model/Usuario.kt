/*
 * Room row of table user keyed by id; nome is stored in column name.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class Usuario(

    @PrimaryKey
    val id:Int,
    @ColumnInfo(name = "name")
    val nome: String,
    val senha:String,
    val tp: String="",


)
