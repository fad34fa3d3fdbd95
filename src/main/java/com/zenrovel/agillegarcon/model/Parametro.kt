package com.zenrovel.agillegarcon.model

data class Parametro(
    val id: Int,
    val nmesa: Int,
    val cartaoini: Int,
    val cartaofim: Int,
    val cnpj: String,
    val versao: String
)
