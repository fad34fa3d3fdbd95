package com.zenrovel.agillegarcon.util

import android.os.Handler
import android.os.Looper
import com.zenrovel.agillegarcon.model.Produto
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
 * Each instance owns one worker thread, so requests queue and run in call order. Only the posted
 * callbacks run on the main thread.
 */
class ProdutoTask(// Declara propriedades iniciadas na construção da classe
    private val callback: Callback) {
    // Inicializa variáveis da classe
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    // Handler permite executar algo em uma thread particular
    private val handler = Handler(Looper.getMainLooper())
    interface Callback { // Declaração de contrato para consumir informação
        fun  OnPreExecute()
        fun onResult(produtos : MutableList<Produto> )
        fun onFalha(messagem : String )
    }
    // Executa ação de pegar os produtos da API
    fun execute(url : String ) {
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
                val produtos = toProdutos( resultado )
                // Processa a exibição na thread principal
                handler.post {
                    // tudo o que faço aqui é feito na thread principal
                    callback.onResult( produtos )
                }
            }catch (e : Exception ) {
                // The message is built on the worker thread. A null exception message yields "Erro
                // -null".
                val msg = "Erro -${e.message}"
                handler.post {
                    callback.onFalha( msg )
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
        // criamos uma saida de dados, é um fluxo de armazenamento de ByteArray
        val baos = ByteArrayOutputStream()
        while (true) {
            // Lê os bytes em um loop e escreve em baos(ByteArrayOutputStream)
            val lidos = dados.read( bytes )
            // read returns -1 at end of stream, which ends the loop.
            if (lidos <= 0) {
                break
            }
            baos.write( bytes, 0, lidos )
        }
        val byte = baos.toByteArray()
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        return String( byte ) // retorna String
    }

    // converte em Json a string recebida
    private fun toProdutos( jsonString: String ) : MutableList<Produto> {
        // A missing key or a wrong type in any element throws, so onFalha receives the error and
        // no partial list is delivered.
        val json = JSONArray( jsonString )
        val produtos = mutableListOf<Produto>()
        for (i in 0 until json.length() ) {
            val jsonProduto: JSONObject = json.getJSONObject( i )
            val id = jsonProduto.getInt( "idMat" )
            val descri = jsonProduto.getString( "descri" )
            // This is a var because the happy-hour price may overwrite it below.
            var preco = jsonProduto.getDouble( "preco" )
            val precoHappy = jsonProduto.getDouble( "precoHappy" )
            // Exige o campo "img", embora o valor não seja usado
            jsonProduto.getString( "img" )
            val tipo = jsonProduto.getString( "tipo" )
            val classe = jsonProduto.getString( "classe" )
            // Any non-zero precoHappy replaces the regular price. For example, preco 12.5 with
            // precoHappy 9.9 gives 9.9, and precoHappy 0.0 keeps 12.5. A negative precoHappy would
            // also replace it.
            if( precoHappy != 0.0 ) {
                preco = precoHappy
            }
            val produto = Produto(id, preco, descri, "", tipo, classe )
            produtos.add( produto )
        }
        return produtos
    }

}
