/*
 * Room entity for the parametro table, whose id is set by the caller rather than generated.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "parametro")
data class Parametro(
    @PrimaryKey
    val id: Int,
    val nmesa: Int,
    val cartaoini: Int,
    val cartaofim: Int,
    val cnpj: String,
    val versao: String
)
