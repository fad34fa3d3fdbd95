package com.zenrovel.agillegarcon.model

interface ObsDao {

    fun insert(obs: Obs)

    /**
     * Non-null list return type: no match must come back empty, not null.
     */
    fun getObsByMat(id: Int): List<Obs>

    fun getObsByTipo(tipo: String): List<Obs>

    fun limpar()
}
