/*
 * Room entity stored in table combo; id defaults to 0 so Room generates it on insert, and ComboDao
 * groups rows by idMat and idCombo.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "combo")
data class Combo(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val idMat: Int,
    val dscombo: String,
    val instrucao: String,
    val obrigatorio: String,
    val preco: Double,
    val max: Int,
    val min: Int,
    val maxItem: Int,
    val ordem: Int,
    val idCombo: Int,
    val idItem: Int,
    val descri: String,
    val img: String
)
