/*
 * Loads one bill as a JSON object from a URL off the main thread, builds a Conta with its Item
 * list, and reports it or an error text through the Callback on the main looper. The flow is
 * execute, then the status check, then toString, then toConta. Every failure reaches onFalha with
 * an "Erro -" prefix. The executor is shut down after the job is queued, so each instance handles
 * one request.
 */
package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.Conta
import com.zenrovel.agillegarcon.model.Item
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ContaTask (private val callback: Callback){
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    interface Callback {
        fun onResult(conta: Conta)
        fun onFalha(messagem: String)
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
                // 404 is tested before the generic check because it is also above 400; in the
                // other order the specific message would never be produced.
                if (statuscode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw IOException("Comanda/Mesa não encontrada!")
                } else if (statuscode > HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw IOException("Erro comunicação com servidor!")
                }
                stream = conexaoURL.inputStream
                buffer = BufferedInputStream(stream)
                val json = toString(buffer)
                val conta = json.toConta()
                // Posting to the main-looper handler means onResult runs on the UI thread, not the
                // worker.
                handler.post {
                    callback.onResult(conta)
                }
            } catch (e: Exception) {
                val msg = "Erro -" + e.message
                handler.post {
                    callback.onFalha(msg)
                }
            } finally {
                // Each cleanup step is null-safe, which covers failures that happen before the
                // connection or streams were assigned.
                conexaoURL?.disconnect()
                stream?.close()
                buffer?.close()
            }
        }
        executor.shutdown()
    }

    private fun toString(dados: InputStream): String {
        val bytes = ByteArray(1024)
        val baos = ByteArrayOutputStream()

        var lidos: Int
        // Chunks of up to 1024 bytes are appended until read signals end of stream with -1; the
        // bytes are then decoded with the platform default charset.
        while (dados.read(bytes).also { lidos = it } > 0) {
            baos.write(bytes, 0, lidos)
        }
        val bs = baos.toByteArray()
        return String(bs)
    }

    private fun String.toConta(): Conta {
        // idOrc, mesaOrc, tipoOrc, valOrc, totOrc and the itens array are required and throw if
        // absent. The four optDouble amounts fall back to 0.00, so a response that omits them
        // still parses.
        val json = JSONObject(this)
        val idOrc = json.getInt("idOrc")
        val mesa = json.getString("mesaOrc")
        val tipo = json.getString("tipoOrc")
        val valor = json.getDouble("valOrc")
        val vlItens = json.getDouble("totOrc")
        val vlGarcon = json.optDouble("valServico", 0.00)
        val vlEntrega = json.optDouble("valEntrega", 0.00)
        val vlCouvert = json.optDouble("totCouvert", 0.00)
        val vlDesconto = json.optDouble("valDesconto", 0.00)
        val jsonitens = json.getJSONArray("itens")
        val itens = mutableListOf<Item>()
        // Each element of itens must carry matMov, descriMov, quaMov and valMov; the other Item
        // arguments are the same constants for every entry.
        for (j in 0 until jsonitens.length()) {
            val jsonitem = jsonitens.getJSONObject(j)
            val idMat = jsonitem.getInt("matMov")
            val descri = jsonitem.getString("descriMov")
            val qtd = jsonitem.getDouble("quaMov")
            val vlUnit = jsonitem.getDouble("valMov")
            itens.add(
                Item(
                    0,
                    idMat,
                    descri,"",
                    qtd,
                    vlUnit,
                    0 ,
                    "N",
                    "N"
                )
            )
        }
        return Conta(idOrc,mesa,tipo,valor,vlItens,vlGarcon,vlEntrega,vlCouvert,vlDesconto,itens)
    }
}
