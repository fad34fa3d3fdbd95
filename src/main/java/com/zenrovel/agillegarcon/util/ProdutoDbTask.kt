package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.ProdutoDb
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance owns one worker thread, so several execute calls run one after another in call
 * order, and results are posted back to the main thread.
 */
class ProdutoDbTask(// Declara propriedades iniciadas na construção da classe
    private val callback: Callback) {
    // Inicializa variáveis da classe
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    // Handler permite executar algo em uma thread particular
    private val handler = Handler(Looper.getMainLooper())
    interface Callback { // Declaração de contrato
        fun  OnPreExecute()
        fun onResult(prodDb : MutableList<ProdutoDb> )
        fun onErro(messagem : String )
    }

    /**
     * OnPreExecute runs synchronously on the caller's thread, before the request is queued.
     */
    fun execute(url : String ) {
        // Realiza ação antes de executar...
        callback.OnPreExecute()
        // Processa em uma thread separada (em segundo plano)
        executor.execute {
            val urlConexao : URL
            var conexaoURL : HttpURLConnection? = null
            var dados : InputStream? = null
            var input : BufferedInputStream? = null
            try {
                urlConexao = URL( url )
                conexaoURL= (urlConexao.openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET" // Será usado para buscar e não para enviar
                    connectTimeout = 5000
                    readTimeout = 5000
                }
                // Recebe dados da conexão
                if (conexaoURL.responseCode > HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw IOException("Erro comunicação com servidor!")
                }
                dados = conexaoURL.inputStream // Lê os dados da internet!
                input = BufferedInputStream( dados ) // Converte o input em buffer
                val resultado = toString(input) // Converte para string
                // Pega o resultado e converte para String e depois para Json
                val produtosDb = toProdutoDb( resultado )
                // Processa a exibição na thread principal
                handler.post {
                    // tudo o que faço aqui é feito na thread principal
                    callback.onResult( produtosDb )
                }
            }catch (e : Exception ) {
                // The message is built on the worker thread. A null exception message yields "Erro
                // -null".
                val msg = "Erro -${e.message}"
                handler.post {
                    callback.onErro( msg )
                }
            }finally {
                // The streams are still null when the failure happened before they were opened,
                // and ?. then skips them.
                conexaoURL?.disconnect() // fecha conexão
                dados?.close() // Fecha conexão
                input?.close() // Fecha conexão
            }
        }
        executor.shutdown()
    }

    private fun toString( dados : InputStream ) : String {
        val bytes = ByteArray( 1024 ) // Buffer de dados de 1 kb
        val baos = ByteArrayOutputStream()
        while (true) {
            val lidos = dados.read( bytes )
            // read returns -1 at end of stream, which ends the loop.
            if (lidos <= 0) {
                break
            }
            baos.write( bytes, 0, lidos ) // escreve os dados (ByteArray) na variável de bytes de saida
        }
        val byte = baos.toByteArray()
        return String( byte ) // retorna String
    }

    // converte em Json a string recebida
    private fun toProdutoDb( jsonString: String ) : MutableList<ProdutoDb> {
        // A malformed element or a missing "idMat" or "img" key throws, so the whole fetch goes to
        // onErro and no partial list is delivered.
        val json = JSONArray( jsonString )
        val produtosDb = mutableListOf<ProdutoDb>()
        for (i in 0 until json.length() ) {
            val jsonProduto: JSONObject = json.getJSONObject( i )
            val id = jsonProduto.getInt( "idMat" )
            val imagem: String = jsonProduto.getString( "img" )
            // Ignora imagens vazias, "null" e o produto 286
            if (imagem.length > 0 && imagem != "null" && id != 286) {
                val prodDb = ProdutoDb(id, imagem)
                produtosDb.add( prodDb )
            }
        }
        return produtosDb
    }

}
