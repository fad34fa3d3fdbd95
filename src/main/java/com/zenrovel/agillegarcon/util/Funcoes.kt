/*
 * Holds two helpers: a character-shift transform over a fixed character set, and decoding of a
 * base64 image string into a Bitmap.
 */
package com.zenrovel.agillegarcon.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

class Funcoes {
    fun cryp(msg: String, key: Int): String {
        // Desloca cada caractere key posições dentro do CHARSET
        val CHARSET =
            ".,/?;:\'\'\"~ABCDEFGHIJKLMNOP-=_+][{}QRSTUVWXYZ0987654321abcdefghij`!@#\$%^&*()klmnopqrstuvwxyz"

        var result = StringBuilder()
        for (ch in msg) {
            val encPos = CHARSET.indexOf(ch)
            if (encPos == -1) {
                throw IllegalArgumentException("Senha tem caracter inválido: " + ch)
            }

            // Only one wrap is applied, so key must stay within plus or minus the charset length.
            // For example, the last index shifted by 3 gives length + 2, which wraps to index 2.
            var newPos = encPos + key

            if (newPos >= CHARSET.length) {
                newPos -= CHARSET.length
            } else if (newPos < 0) {
                newPos += CHARSET.length
            }

            result.append(CHARSET[newPos])
        }

        return result.toString()
    }

    fun convBitmap (base64String: String): Bitmap {
        // substringAfter returns the whole string when "base64," is absent, so both data-URI and
        // bare base64 input decode.
        val imageBytes = Base64.decode(base64String.substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

}
