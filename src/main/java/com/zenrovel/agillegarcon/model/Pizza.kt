/*
 * Immutable value holder; data class equality compares all seven properties.
 */
package com.zenrovel.agillegarcon.model

data class Pizza(
    val id: Int,
    val descri:String,
    val qtd:Double,
    val valor:Double,
    val tipo:String,
    val classe:String,
    val maxItem:Int
)
