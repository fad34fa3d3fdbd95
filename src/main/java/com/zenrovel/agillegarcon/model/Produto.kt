/*
 * Immutable product value; equality and copy cover all six constructor properties.
 */
package com.zenrovel.agillegarcon.model

data class Produto(
val id:Int,
val preco:Double,
val descri:String,
val imagem:String,
val tipo:String,
val classe:String
)
