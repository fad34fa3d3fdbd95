/*
 * Fetches a JSON array of order records with an HTTP GET on a worker thread, turns each element
 * into a MesaCartao, sorts them by table or card number and hands the list to Callback on the main
 * thread. execute starts the request, toString drains the response body into text and toMesaCartao
 * parses it. Any exception along the way, including a JSON parse error, is reported through
 * onFalha instead.
 */
package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.MesaCartao
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MesaCartaoTask(private val callback: MesaCartaoTask.Callback
) {

    /**
     * Both methods run on the main looper thread, and each execute call posts one of them.
     */
    interface Callback {
        fun onOk(comandas: List<MesaCartao>)
        fun onFalha(messagem: String)
    }
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler( Looper.getMainLooper() )

    /**
     * The executor is shut down right after the task is queued, so each instance serves one
     * request and a second execute call throws RejectedExecutionException.
     */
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
                // Only codes above 400 abort here; the thrown IOException reaches onFalha like any
                // other failure.
                if ( statuscode > HttpURLConnection.HTTP_BAD_REQUEST) throw IOException ("Erro :!")
                stream = conexaoURL.inputStream

                buffer = BufferedInputStream( stream )
                val jsonString = toString(buffer)
                val cartoes = toMesaCartao(jsonString)
                handler.post {
                    callback.onOk(cartoes)
                }
            } catch (e: Exception){
                // A null exception message yields the text "Erro -null".
                val msg = "Erro -" + e.message
                handler.post {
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
     * An empty array gives an empty list. Sorting uses the numeric value of mesacartao, so "12",
     * "A", "3" come out as "A" (0), "3", "12"; equal keys keep the server's order. A missing key
     * or wrong type throws JSONException, which execute reports through onFalha.
     */
    @Throws(JSONException::class)
    private fun toMesaCartao (jsonString: String): List<MesaCartao> {
        val json = JSONArray(jsonString)
        var cartoes = mutableListOf<MesaCartao>()
        var jsonCartao: JSONObject
        var id: Int
        var cartao: String
        var tipo: String
        var sit: String
        for (j in 0.. (json.length() -1) ){
            jsonCartao = json.getJSONObject(j)
            id = jsonCartao.getInt("idOrc" )
            tipo = jsonCartao.getString("tipoOrc")
            cartao = jsonCartao.getString("mesaOrc")
            sit = jsonCartao.getString("sitOrc")
            cartoes.add( MesaCartao( id, cartao, tipo, sit ))
        }
        // Non-numeric table/card numbers sort as 0
        if (cartoes.size > 1) cartoes.sortBy { it.mesacartao.toIntOrNull() ?: 0  }

        return cartoes
    }
}
