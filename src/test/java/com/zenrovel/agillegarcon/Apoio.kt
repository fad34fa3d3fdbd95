package com.zenrovel.agillegarcon

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Test helpers: a local server on 127.0.0.1:3210 and waits for the app's worker threads. */
class ServidorTeste : AutoCloseable {
    /** "GET /usuario" -> status and body; anything else answers 404. */
    val rotas = mutableMapOf<String, Pair<Int, String>>()
    val recebidos = mutableListOf<String>()
    // A plain socket: the JDK's HttpServer reads "//material" as a host and never answers it.
    private val socket = ServerSocket(3210, 50, InetAddress.getByName("127.0.0.1"))

    init {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val conexao = try { socket.accept() } catch (e: IOException) { break }
                conexao.use { atender(it) }
            }
        }
    }

    private fun atender(conexao: Socket) {
        val entrada = conexao.getInputStream()
        val cabecalho = StringBuilder()
        while (!cabecalho.endsWith("\r\n\r\n")) cabecalho.append(entrada.read().takeIf { it >= 0 }?.toChar() ?: return)
        val linhas = cabecalho.lines()
        val tamanho = linhas.firstOrNull { it.startsWith("Content-Length:", true) }?.substringAfter(":")?.trim()?.toInt() ?: 0
        val corpo = entrada.readNBytes(tamanho).toString(Charsets.UTF_8)
        val (metodo, caminho) = linhas[0].split(" ")
        if (metodo == "POST") synchronized(recebidos) { recebidos.add(corpo) }
        val (status, resposta) = rotas["$metodo $caminho"] ?: (404 to "")
        val bytes = resposta.toByteArray(Charsets.UTF_8)
        conexao.getOutputStream().apply {
            write("HTTP/1.1 $status X\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    override fun close() = socket.close()
}

fun esperar(condicao: () -> Boolean) {
    val fim = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condicao()) return
        check(System.currentTimeMillis() < fim) { "condição não atingida a tempo; último aviso: ${toast()}" }
        Thread.sleep(10)
    }
}

/** Taps [v], then waits until a worker thread hands its result to the main thread, running none of it. */
fun tocarAteAEntrega(v: View) {
    shadowOf(Looper.getMainLooper()).idle()
    v.performClick()
    val fim = System.currentTimeMillis() + 10000
    while (shadowOf(Looper.getMainLooper()).isIdle) {
        check(System.currentTimeMillis() < fim) { "nada foi entregue à tela" }
        Thread.sleep(10)
    }
}

/** Runs a database call off the main thread, as Room requires. */
fun <T> noBanco(bloco: () -> T): T {
    var r: Result<T>? = null
    Thread { r = runCatching(bloco) }.apply { start(); join() }
    return r!!.getOrThrow()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Lays the list out so its rows exist as views. */
fun linhas(rv: RecyclerView): List<View> {
    val medida = View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY)
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), medida)
    rv.layout(0, 0, 1080, 5000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** A layout pass of the whole screen, as a frame on a device would give. */
fun desenhar(tela: Activity) {
    val v = tela.window.decorView
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    v.layout(0, 0, 1080, 1920)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view [id] of the list row that shows the text [texto]. */
fun botaoDaLinha(rv: RecyclerView, texto: String, id: Int): View =
    linhas(rv).first { texto in textos(it) }.findViewById(id)

fun textos(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { textos(v.getChildAt(it)) }
    else -> emptyList()
}

/** Opens the activity that [origem] started last, as the system would. */
fun <T : Activity> abrirProxima(origem: Activity, tipo: Class<T>): T {
    val intent: Intent = shadowOf(origem).nextStartedActivity
    check(intent.component?.className == tipo.name) { "aberta: ${intent.component}" }
    return Robolectric.buildActivity(tipo, intent).setup().get()
}

/** Each test: a fresh local server, empty local tables and the server address saved. */
abstract class TesteBase {
    lateinit var servidor: ServidorTeste
    val app: AppIni get() = RuntimeEnvironment.getApplication() as AppIni
    val db get() = app.db

    @Before
    fun iniciarServidor() {
        servidor = ServidorTeste()
        noBanco { db.clearAllTables() }
    }

    @After
    fun pararServidor() = servidor.close()

    fun salvar(vararg pares: Pair<String, String>) = app.getSharedPreferences("dadoslocais", 0).edit().apply {
        putString("ip", "127.0.0.1")
        pares.forEach { (chave, valor) -> putString(chave, valor) }
    }.commit()

    fun preferencia(chave: String) = app.getSharedPreferences("dadoslocais", 0).getString(chave, "")

    fun <T : Activity> abrir(tipo: Class<T>, intent: Intent = Intent(app, tipo)): T =
        Robolectric.buildActivity(tipo, intent.setClass(app, tipo)).setup().get()
}
