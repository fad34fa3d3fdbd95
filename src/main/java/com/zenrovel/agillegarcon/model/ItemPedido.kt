/*
 * Order item with ItemJson's first seven fields, without idFunFk, subitens or defaults.
 */
package com.zenrovel.agillegarcon.model

data class ItemPedido(
    val tpMatMov: String,
    val matMov: String,
    val descriMov: String,
    val quaMov: Double,
    val valMov: Double,
    val classeMov: String,
    val obs: String
)
