/*
 * Downloads a JSON list of users with an HTTP GET on a background thread, turns each array entry
 * into a Usuario and hands the list to a Callback on the main thread. execute opens the
 * connection, checks the status, reads the whole body through toString, parses it with toUsuarios,
 * and then posts onResultado or onFalha. Any failure, from the network to malformed JSON, lands in
 * the single catch and becomes onFalha.
 */
package br.com.elmemex.pdv.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.Usuario
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlin.text.Charsets
import org.json.JSONArray

class UsuarioTask(private val callback: Callback) {

    /**
     * Single-thread executor that execute shuts down right after queueing its job, so each
     * instance serves one execute call and a second call is rejected.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper, so both callbacks run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun execute(url: String) {

        executor.execute {
            var conexaoURL: HttpURLConnection? = null
            var stream: InputStream? = null
            var buffer: BufferedInputStream? = null

            try{
                var recurso = URL(url)
                conexaoURL = recurso.openConnection() as HttpURLConnection
                conexaoURL.requestMethod="GET"
                conexaoURL.connectTimeout = 5000
                conexaoURL.readTimeout = 5000

                val codeResponse = conexaoURL.responseCode
                // Any status above 400 becomes an IOException and goes to onFalha without reading
                // the body.
                if(codeResponse > HttpURLConnection.HTTP_BAD_REQUEST){
                    throw IOException("Erro comunicação com servidor!")
                }

                stream = conexaoURL.inputStream
                buffer = BufferedInputStream(stream)


                val jsonAsString = toString(buffer)

                val usuarios = toUsuarios(jsonAsString)

                handler.post {
                    callback.onResultado(usuarios)
                }

            }catch (e: Exception){
                // A null exception message is shown as "Erro -null".
                val msg  ="Erro -${e.message}"
                handler.post {
                    callback.onFalha(msg)
                }
            }finally {
                conexaoURL?.disconnect()
                stream?.close()
                buffer?.close()
            }
        }
        executor.shutdown()
    }

    private fun toString(dados: InputStream) : String{

        val buffer = ByteArray(1024)

        val baos = ByteArrayOutputStream()

        var lidos: Int

        lidos = dados.read(buffer)
        // read returns -1 at end of stream, which ends the loop. A 2500-byte body might arrive as
        // chunks of 1024, 1024 and 452 bytes.
        while(lidos > 0){
            baos.write(buffer, 0, lidos)
            lidos = dados.read(buffer)
        }
        return baos.toByteArray().toString(Charsets.UTF_8)
    }

    private fun toUsuarios(jsonString: String): List<Usuario> {
        val json = JSONArray(jsonString)
        val usuarios = mutableListOf<Usuario>()

        for (i in 0 until json.length()) {
            val jsonUsuario = json.getJSONObject(i)
            // A missing key or a wrong type throws JSONException, and the catch in execute turns
            // it into onFalha, so one bad entry discards the whole list.
            val id = jsonUsuario.getInt("idFun")
            val nome = jsonUsuario.getString("usuario")
            val senha = jsonUsuario.getString("senha")
            val tipo = jsonUsuario.getString("perfil")
            val usuario = Usuario(id, nome, senha, tipo)
            usuarios.add(usuario)
        }

        return usuarios
    }

    interface Callback{
        fun onResultado(usuarios: List<Usuario>)
        fun onFalha(messagem: String)
    }
}
