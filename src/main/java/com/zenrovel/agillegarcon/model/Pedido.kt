/*
 * Order record holding three header strings and a flat list of ItemPedido.
 */
package com.zenrovel.agillegarcon.model

data class Pedido(
    val tipoOrc: String,
    val mesaOrc: String,
    val nmesaCartao: String,
    val itens: List<ItemPedido>
)
