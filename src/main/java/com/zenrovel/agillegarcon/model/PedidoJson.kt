/*
 * Holds one order with its ItemJson list; only nmesaCartao may be null.
 */
package com.zenrovel.agillegarcon.model

data class PedidoJson(
    val tipoOrc: String,
    val mesaOrc: String,
    val nmesaCartao : String?,
    val itens: List<ItemJson>
)
