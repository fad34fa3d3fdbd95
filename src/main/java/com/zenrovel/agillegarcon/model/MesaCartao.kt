/*
 * Plain value record of an idOrc with its mesacartao, tipo and sit strings.
 */
package com.zenrovel.agillegarcon.model

data class MesaCartao(
    val idOrc: Int,
    val mesacartao: String,
    val tipo: String,
    val sit: String
)
