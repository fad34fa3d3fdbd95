/*
 * Room entity for table item; id 0 lets Room generate it, and idPai links rows.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "item")
data class Item(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val idMat: Int,
    val descri: String,
    val obs: String,
    val qtd: Double,
    val valor: Double,
    val idPai: Int,
    val classe: String,
    val tipo: String
)
