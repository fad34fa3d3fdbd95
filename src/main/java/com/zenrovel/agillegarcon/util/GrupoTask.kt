/*
 * Requests a JSON array of groups from a URL on a worker thread, maps each element to a Grupo from
 * its idSub and descri, and delivers the list or a failure text on the main thread through
 * Callback. One instance runs one request, because its executor is shut down right after the job
 * is queued.
 */
package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.Grupo
import org.json.JSONArray
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GrupoTask (private val callback: Callback){

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    interface Callback {
        fun onResult(grupos: List<Grupo>)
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
                if (statuscode > HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw IOException("Erro comunicação com servidor!")
                }
                stream = conexaoURL.inputStream
                buffer = BufferedInputStream(stream)
                val json = toString(buffer)
                val grupos = json.toGrupos()
                handler.post {
                    callback.onResult(grupos)
                }
            } catch (e: Exception) {
                // Every failure gets this prefix, including status errors and JSON parse errors,
                // not only an unreachable host.
                val msg = "Servidor não encontrado -" + e.message
                handler.post {
                    callback.onFalha(msg)
                }
            } finally {
                conexaoURL?.disconnect()
                stream?.close()
                buffer?.close()
            }
        }
        // After shutdown, a further execute on this instance throws RejectedExecutionException.
        executor.shutdown()
    }

    private fun toString(dados: InputStream): String {
        val bytes = ByteArray(1024)
        val baos = ByteArrayOutputStream()

        var lidos: Int
        while (dados.read(bytes).also { lidos = it } > 0) {
            baos.write(bytes, 0, lidos)
        }
        val bs = baos.toByteArray()
        // The whole body is buffered first and then decoded with the platform default charset.
        return String(bs)
    }

    private fun String.toGrupos(): List<Grupo> {
        // An empty array yields an empty list. A missing idSub or descri in any element throws, so
        // no partial list is ever returned.
        val json = JSONArray(this)
        val grupos = mutableListOf<Grupo>()
        for (j in 0 until json.length()) {
            val jsonGrupo = json.getJSONObject(j)
            val id = jsonGrupo.getInt("idSub")
            val descri = jsonGrupo.getString("descri")
            grupos.add(Grupo(id, descri))
        }
        return grupos
    }

}
