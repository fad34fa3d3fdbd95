package com.zenrovel.agillegarcon.model

/**
 * Stored and queried through ObsDao.
 */
data class Obs(
    val id: Int,
    val idMat: Int,
    val obs: String,
    val tipo: String
)
