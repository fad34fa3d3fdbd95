/*
 * Plain result holder, not an entity, filled from getOrdem's two columns.
 */
package com.zenrovel.agillegarcon.model

data class ComboOrdem(val ordem: Int,
                      val idCombo: Int)
