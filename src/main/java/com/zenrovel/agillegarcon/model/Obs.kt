/*
 * Room entity for table obs, keyed by a caller-supplied id rather than a generated one.
 */
package com.zenrovel.agillegarcon.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "obs")
data class Obs(
    @PrimaryKey
    val id: Int,
    val idMat: Int,
    val obs: String,
    val tipo: String
)
