/*
 * Models one order item whose subitens field nests more items of the same type, or is null.
 */
package com.zenrovel.agillegarcon.model

data class ItemJson(
    val tpMatMov: String   = "M",
    val matMov: String,
    val descriMov: String,
    val quaMov: Double,
    val valMov: Double,
    val classeMov: String  = "NM",
    val obs: String,
    val idFunFk: Int       = 0,
    val subitens: List<ItemJson>? = null
)
