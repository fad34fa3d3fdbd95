/*
 * In-memory holder, not a Room entity, grouping an identifier, mesa, several amounts and Item
 * rows.
 */
package com.zenrovel.agillegarcon.model

data class Conta(
    val idOrc: Int,
    val mesa: String,
    val tipo: String,
    val valor: Double,
    val vlItens:Double,
    val vlGarcon: Double,
    val vlEntrega: Double,
    val VlCouvert: Double,
    val vlDesconto: Double,
    val itens: List<Item>
)
