package com.zenrovel.agillegarcon.model

interface ParametroDao {

    fun insert(para: Parametro)

    /**
     * Non-null return type: an implementation must return a Parametro or throw.
     */
    fun getParametro(): Parametro

    fun limpar()
}
