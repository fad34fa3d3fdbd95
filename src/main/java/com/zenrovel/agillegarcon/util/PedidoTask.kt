/*
 * Sends an order as a JSON body with an HTTP POST on a worker thread and returns the server's raw
 * response text to Callback on the main thread. execute writes the body before it reads the
 * status. Any exception, including a status other than 200, is turned into an onFalha message.
 */
package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlin.text.Charsets

class PedidoTask(private val callback: PedidoTask.Callback
) {

    interface Callback {
        fun onResult(msg: String)
        fun onFalha(messagem: String)
    }
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * jsonPedido is sent as given, encoded in UTF-8, and nothing here validates it.
     */
    fun execute(url: String, jsonPedido: String) {
        executor.execute{
            var conexaoURL: HttpURLConnection? = null
            var buffer: BufferedInputStream? = null
            var stream: InputStream? = null
            try {
                val requestURL = URL(url)
                conexaoURL = requestURL.openConnection() as HttpURLConnection
                conexaoURL.requestMethod = "POST"
                conexaoURL.setRequestProperty("Content-Type", "application/json")
                // setDoOutput must be true before getOutputStream is called, or the connection
                // refuses to supply an output stream.
                conexaoURL.setDoOutput(true)
                conexaoURL.setConnectTimeout(5000)
                conexaoURL.setReadTimeout(5000)

                // Reading responseCode afterwards completes the request, so the body has to be
                // written and flushed first.
                conexaoURL.getOutputStream().write(jsonPedido.toByteArray(Charsets.UTF_8))
                conexaoURL.getOutputStream().flush()

                val statuscode = conexaoURL.responseCode
                // Stricter than the GET tasks: any code besides 200, such as 201 or 204, counts as
                // a failure.
                if (statuscode != HttpURLConnection.HTTP_OK) throw IOException("Erro comunicação com servidor! Statuscode: " + statuscode)
                stream = conexaoURL.inputStream
                buffer = BufferedInputStream(stream)

                // The response is passed on unparsed, so interpreting it is left to onResult.
                val resposta = toString(buffer)

                handler.post {
                    callback.onResult(resposta)
                }
            } catch (e: Exception) {
                val msg = "Erro -" + e.message
                handler.post{
                    callback.onFalha(msg)
                }
            } finally {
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
        while (true) {
            val lidos = dados.read(bytes)
            if (lidos <= 0) break
            baos.write(bytes, 0, lidos)
        }
        return baos.toByteArray().toString(Charsets.UTF_8)
    }
}
