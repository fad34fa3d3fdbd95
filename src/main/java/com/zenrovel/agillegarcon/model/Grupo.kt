/*
 * Room entity for table grupo; id is supplied by the caller, not generated.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "grupo")
data class Grupo(
    @PrimaryKey
    val id: Int,
    val descri: String
)
