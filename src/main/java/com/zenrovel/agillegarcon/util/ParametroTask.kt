/*
 * Requests a single JSON object with an HTTP GET on a worker thread and wraps its qtdMesa and cnpj
 * fields into a one-element Parametro list, delivered to Callback on the main thread. Network or
 * parse failures are caught and passed to onFalhaPara as text prefixed with "Erro -".
 */
package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.Parametro
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

class ParametroTask(private val callback: ParametroTask.Callback
) {
    interface Callback {
        fun onOkPara(para: List<Parametro>)
        fun onFalhaPara(messagem: String)
    }
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Posting through this handler lets callers update the UI directly from onOkPara and
     * onFalhaPara.
     */
    private val handler = Handler( Looper.getMainLooper() )

    fun execute (url: String) {
        executor.execute{
            var conexaoURL: HttpURLConnection? = null
            var buffer: BufferedInputStream? = null
            var stream: InputStream? = null
            try {
                val requestURL = URL(url)
                conexaoURL = requestURL.openConnection() as HttpURLConnection
                conexaoURL.requestMethod = "GET"
                conexaoURL.setConnectTimeout(5000)
                conexaoURL.setReadTimeout (5000)
                val statuscode = conexaoURL.responseCode
                if ( statuscode > HttpURLConnection.HTTP_BAD_REQUEST) throw IOException ("Erro :!")
                stream = conexaoURL.inputStream

                buffer = BufferedInputStream( stream )
                val jsonString = toString(buffer)
                val parametros = toPara(jsonString)
                handler.post {
                    callback.onOkPara(parametros)
                }
            } catch (e: Exception){
                val msg = "Erro -" + e.message
                handler.post {
                    callback.onFalhaPara(msg)
                }
            } finally {
                conexaoURL?.disconnect()
                stream?.close()
                buffer?.close()
            }
        }
        // The executor accepts no further tasks after this, so calling execute twice on one
        // instance throws RejectedExecutionException.
        executor.shutdown()

    }

    private fun toString (dados: InputStream): String {
        val bytes = ByteArray(1024)
        val baos = ByteArrayOutputStream()
        while (true) {
            val lidos = dados.read(bytes)
            if (lidos <= 0) break
            baos.write(bytes, 0, lidos)
        }
        return baos.toByteArray().toString(Charsets.UTF_8)
    }

    /**
     * Unlike the other parsers, this one needs the body to be a JSON object, not an array. Only
     * qtdMesa and cnpj are read from it, and the remaining constructor arguments are fixed
     * literals, so the list always holds exactly one Parametro. A missing qtdMesa or cnpj throws
     * JSONException.
     */
    @Throws(JSONException::class)
    private fun toPara (jsonString: String): List<Parametro> {
        val json = JSONObject(jsonString)
        val nmesa = json.getInt("qtdMesa")
        val cnpj = json.getString("cnpj")
        return  listOf(
            Parametro( 1, nmesa, 0, 0, cnpj, "1.6.1" )
        )
    }
}
