/*
 * Downloads a JSON array of observation records with an HTTP GET on a worker thread, parses each
 * element into an Obs and delivers the list, or an error text, through Callback on the main
 * thread. The request, body reading and error handling follow the same sequence as MesaCartaoTask;
 * only the parsing step and the callback names differ.
 */
package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.Obs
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

class ObsTask (private val callback: ObsTask.Callback
) {
    interface Callback {
        fun onOkObs(obss: List<Obs>)
        fun onFalhaObs(messagem: String)
    }

    /**
     * Shut down right after the first execute queues its work, so an instance handles a single
     * request.
     */
    private  val executor = Executors.newSingleThreadExecutor()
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

                // Status codes up to 400 pass; higher ones become an IOException reported via
                // onFalhaObs.
                if (conexaoURL.responseCode > HttpURLConnection.HTTP_BAD_REQUEST) throw IOException("Erro comunicação com servidor!")
                stream = conexaoURL.inputStream

                buffer = BufferedInputStream( stream )
                val jsonString = toString(buffer)
                val obss = toObs(jsonString)
                handler.post {
                    callback.onOkObs(obss)
                }
            } catch (e: Exception){
                val msg = "Erro -" + e.message
                handler.post {
                    callback.onFalhaObs(msg)
                }
            } finally {
                conexaoURL?.disconnect()
                stream?.close()
                buffer?.close()
            }
        }
        executor.shutdown()
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 at the end of the stream, then decodes all
     * collected bytes at once as UTF-8, so a multi-byte character split across two chunks is still
     * decoded correctly.
     */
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
     * idObs, idMat and obs are required, and a missing one throws JSONException; tipo is optional
     * and becomes an empty string when absent. An empty array yields an empty list, and the order
     * follows the server's array.
     */
    @Throws(JSONException::class)
    private fun toObs (jsonString: String): List<Obs> {
        val json = JSONArray(jsonString)
        val obss = mutableListOf<Obs>()
        for (j in 0.. (json.length() -1) ){
            val jsonObs = json.getJSONObject(j)
            val id = jsonObs.getInt("idObs" )
            val idMat = jsonObs.getInt("idMat")
            val obs = jsonObs.getString("obs")
            val tipo = jsonObs.optString("tipo", "")
            obss.add( Obs( id, idMat, obs, tipo ) )
        }
        return obss
    }
}
