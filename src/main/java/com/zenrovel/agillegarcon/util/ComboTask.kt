/*
 * Fetches a JSON array from a URL on a worker thread, turns each element into a Combo, and passes
 * the list or an error text to the Callback on the main thread. execute opens the connection,
 * checks the status, reads the body through toString and parses it with toCombo. Any exception on
 * that path, including a JSON parse error, ends in onErroCb. The executor is shut down right after
 * its one job is queued, so each instance serves a single execute call.
 */
package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.Combo
import org.json.JSONArray
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Both callback methods are reached only through the main-looper handler, so implementations may
 * update views directly.
 */
class ComboTask(private val callback: Callback) {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    interface Callback {
        fun onResultCb(combo: List<Combo>)
        fun onErroCb(messagem: String)
    }

    fun execute(url: String) {
        executor.execute {
            var conexaoURL: HttpURLConnection? = null
            var buffer: BufferedInputStream? = null
            var stream: InputStream? = null
            try {
                conexaoURL = URL(url).openConnection() as HttpURLConnection
                conexaoURL.requestMethod = "GET"
                conexaoURL.connectTimeout = 5000
                conexaoURL.readTimeout = 5000
                //obter resposta
                val statuscode = conexaoURL.responseCode
                // Status codes above 400 are thrown as IOException so they go to the catch block
                // instead of being parsed.
                if (statuscode > HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw IOException("Erro comunicação com servidor!")
                }
                stream = conexaoURL.inputStream
                buffer = BufferedInputStream(stream)
                val json = toString(buffer)
                val combos = json.toCombo()
                handler.post {
                    callback.onResultCb(combos)
                }
            } catch (e: Exception) {
                // A null exception message is appended as the text "null".
                val msg = "Erro -" + e.message
                handler.post {
                    callback.onErroCb(msg)
                }
            } finally {
                conexaoURL?.disconnect()
                stream?.close()
                buffer?.close()
            }
        }
        // shutdown lets the queued job finish but rejects later tasks, so calling execute a second
        // time on this instance throws.
        executor.shutdown()
    }

    private fun toString(dados: InputStream): String {
        val bytes = ByteArray(1024)
        val baos = ByteArrayOutputStream()

        var lidos: Int
        // read returns -1 at end of stream, which ends the loop; each pass copies only the lidos
        // bytes actually filled.
        while (dados.read(bytes).also { lidos = it } > 0) {
            baos.write(bytes, 0, lidos)
        }
        val bs = baos.toByteArray()
        return String(bs)
    }

    /**
     * A missing or mistyped key in any element makes getInt, getDouble or getString throw, which
     * aborts the whole list and reports through onErroCb; an empty array yields an empty list.
     */
    private fun String.toCombo(): List<Combo> {
        val json = JSONArray(this)
        val combos = mutableListOf<Combo>()
        for (j in 0 until json.length()) {
            val jsoncombo = json.getJSONObject(j)
            val idMat = jsoncombo.getInt("idMat")
            val dscombo = jsoncombo.getString("dsCombo")
            val instru = jsoncombo.getString("instrucao")
            val st = jsoncombo.getString("obrigatorio")
            val preco = jsoncombo.getDouble("valor")
            val max = jsoncombo.getInt("maximo")
            val min = jsoncombo.getInt("minimo")
            val maxItem = jsoncombo.getInt("maximoItem")
            val ordem = jsoncombo.getInt("ordem")
            val idcombo = jsoncombo.getInt("idCombo")
            val idItem = jsoncombo.getInt("idItem")
            val descri = jsoncombo.getString("dsItem")
            combos.add(
                Combo(
                    0,
                    idMat,
                    dscombo,
                    instru,
                    st,
                    preco,
                    max,
                    min,
                    maxItem,
                    ordem,
                    idcombo,
                    idItem,
                    descri,""
                )
            )
        }
        return combos
    }
}
