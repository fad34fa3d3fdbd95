/*
 * Drives the order-review screen against rows seeded in the local item table and against the local
 * test server. Each test stores Item rows through noBanco, opens ConferirActivity with the table,
 * mesa and waiter saved in preferences, and waits until the list shows as many rows as the table
 * holds before tapping row buttons. Results are read back from the table, from toasts and, when
 * sending, from the JSON bodies the server recorded.
 */
package com.zenrovel.agillegarcon

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.model.Item
import com.zenrovel.agillegarcon.model.Obs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J12-J14: review, edit an observation and send the order. */
@RunWith(RobolectricTestRunner::class)
class ConferirTest : TesteBase() {

    /**
     * The second field gets the description's length, so each description yields its own value;
     * "Suco" gives 4, which the sent order later shows as matMov "4".
     */
    private fun item(descri: String, qtd: Double, valor: Double, idPai: Int, obs: String = "") =
        Item(0, descri.length, descri, obs, qtd, valor, idPai, "N", "B")

    /**
     * Inserts in argument order inside one worker-thread call, since Room rejects database work on
     * the main thread.
     */
    private fun guardar(vararg itens: Item) = noBanco { itens.forEach(db.itemDao()::insert) }

    private fun itens() = noBanco { db.itemDao().getAll() }

    /**
     * Mesa "4" and idUsu "7" saved here reappear in the sent order as "Mesa 4", "4" and idFunFk
     * "7".
     */
    private fun abrirConferir(): Pair<ConferirActivity, RecyclerView> {
        salvar("tipo" to "M", "mesa" to "4", "idUsu" to "7")
        val tela = abrir(ConferirActivity::class.java)
        val rv = tela.findViewById<RecyclerView>(R.id.rvConf)
        esperar { rv.adapter!!.itemCount == itens().size }
        return tela to rv
    }

    /** Taps a button of the row that shows [descri], then waits for the list to settle. */
    private fun tocar(rv: RecyclerView, descri: String, botao: Int) {
        botaoDaLinha(rv, descri, botao).performClick()
        // A quantity change leaves the row count as it was, so the wait below would pass at once;
        // the pause gives the worker time to write before the next assertion reads the table.
        Thread.sleep(300)
        esperar { rv.adapter!!.itemCount == itens().size }
    }

    @Test
    fun maisMenosExcluirELimpar() {
        // Total of the seeded rows: 1*6 + 1*35 + 1*0 + 0.5*40 + 0.5*42 = 82, the value awaited
        // below.
        guardar(item("Suco", 1.0, 6.0, 0), item("Combo", 1.0, 35.0, 5), item("--Refri", 1.0, 0.0, 5),
            item("Calabresa", 0.5, 40.0, 6), item("--Frango", 0.5, 42.0, 6))
        servidor.rotas["GET /subgrupo"] = 200 to "[]"
        salvar("tipo" to "M", "mesa" to "4")
        // A groups screen built first sits behind the review screen, so that the clear at the end
        // can be seen closing it.
        val grupos = Robolectric.buildActivity(GrupoActivity::class.java).setup()
        val (tela, rv) = abrirConferir()
        val total = tela.findViewById<TextView>(R.id.txTotalConf)
        esperar { total.text == "Total: R$ 82.00" }
        // Lowering a quantity of 1 is refused, and so is raising a row of quantity 0.5; the
        // quantity list checked below shows neither changed.
        tocar(rv, "Suco", R.id.imMenosConf)
        assertEquals("Operação Inválida!", toast())
        tocar(rv, "Calabresa", R.id.imMaisConf)
        assertEquals("Operação inválida para este Item", toast())
        tocar(rv, "Suco", R.id.imMaisConf)
        tocar(rv, "Combo", R.id.imMaisConf)
        // After Suco and Combo go to 2: 12 + 70 + 0 + 20 + 21 = 123.
        esperar { total.text == "Total: R$ 123.00" }
        assertEquals(listOf(2.0, 2.0, 1.0, 0.5, 0.5), itens().map { it.qtd })
        // The list the adapter reads changes only on the main thread, with the adapter's notice.
        tocarAteAEntrega(botaoDaLinha(rv, "--Frango", R.id.imExcluirConf))
        // The worker has delivered, but the main looper has not run yet, so the adapter still
        // counts the old five rows.
        assertEquals(5, rv.adapter!!.itemCount)
        // Deleting "--Frango" drops both rows with idPai 6, so five rows become three.
        esperar { rv.adapter!!.itemCount == 3 }
        tocar(rv, "Suco", R.id.imExcluirConf)
        assertEquals(listOf("Combo", "--Refri"), itens().map { it.descri })
        // Clearing empties the table and records "Limpou" under the preference acao, which the
        // screen behind reads when it returns.
        tela.findViewById<Button>(R.id.btLimparConf).performClick()
        esperar { preferencia("acao") == "Limpou" }
        assertEquals(emptyList<Item>(), itens())
        // The screen behind closes when the waiter goes back to it.
        grupos.pause().stop().restart()
        assert(grupos.get().isFinishing)
    }

    @Test
    fun editarObservacaoSoDaLinhaEscolhida() {
        // Only Suco has an observation; editing Refri must leave "sem gelo" untouched.
        guardar(item("Suco", 1.0, 6.0, 0, "sem gelo"), item("Refri", 1.0, 5.0, 0))
        // Two suggestions with different last fields, "B" and "L"; the observation screen is
        // expected to list just one of them.
        noBanco { db.obsDao().insert(Obs(1, 3, "com limão", "B")); db.obsDao().insert(Obs(2, 3, "sem cebola", "L")) }
        val (conferir, rv) = abrirConferir()
        tocar(rv, "Refri", R.id.imEditarConf)
        val tela = abrirProxima(conferir, ObsActivity::class.java)
        val sugestoes = tela.findViewById<RecyclerView>(R.id.rvObs)
        esperar { sugestoes.adapter!!.itemCount == 1 }
        assertEquals("Refri", tela.findViewById<TextView>(R.id.txDescriObs).text.toString())
        val campo = tela.findViewById<EditText>(R.id.txObsObs)
        campo.setText("gelado")
        // Limpar empties the field, then tapping the suggestion fills it with "com limão", which
        // confirm saves to Refri only.
        tela.findViewById<Button>(R.id.btObsLimpar).performClick()
        assertEquals("", campo.text.toString())
        linhas(sugestoes)[0].performClick()
        tela.findViewById<Button>(R.id.btObsConfirmar).performClick()
        esperar { tela.isFinishing }
        assertEquals(listOf("sem gelo", "com limão"), itens().map { it.obs })
        // An item that is no longer stored has nothing to save.
        val semItem = abrir(ObsActivity::class.java, Intent().putExtra("idMat", 999))
        esperar { toast() == "Item não encontrado" }
        // With no stored item, confirm keeps the screen open.
        semItem.findViewById<Button>(R.id.btObsConfirmar).performClick()
        assertFalse(semItem.isFinishing)
    }

    @Test
    fun enviarAgrupaSoOsGruposELimpaDepoisDoSucesso() {
        // Suco and Refri have idPai 0 and go out as single entries; Combo and "--X" share idPai 3
        // and become one entry with "--X" under subitens.
        guardar(item("Suco", 1.0, 6.0, 0, "sem gelo-com limão"), item("Refri", 2.0, 5.0, 0), item("Combo", 1.0, 35.0, 3),
            item("--X", 1.0, 0.0, 3))
        val (tela, _) = abrirConferir()
        val enviar = tela.findViewById<Button>(R.id.btEnviarConf)
        // A 500 answer shows the status in the toast and keeps all four rows for a retry.
        servidor.rotas["POST /pedido"] = 500 to ""
        enviar.performClick()
        esperar { toast() == "Erro -Erro comunicação com servidor! Statuscode: 500" }
        assertEquals(4, itens().size)
        servidor.rotas["POST /pedido"] = 200 to "1001"
        enviar.performClick()
        esperar { toast() == "Pedido No.: 1001 Enviado Com sucesso!" && itens().isEmpty() }
        assert(tela.isFinishing)

        // Index 1 is the second POST, the one answered 200; the failed attempt's body was recorded
        // first, as the server stores every POST body before answering.
        val pedido = JSONObject(servidor.recebidos[1])
        assertEquals(listOf("Mesa 4", "4", "4"), listOf("tipoOrc", "mesaOrc", "nmesaCartao").map(pedido::getString))
        val enviados = pedido.getJSONArray("itens").let { a -> (0 until a.length()).map(a::getJSONObject) }
        assertEquals(listOf("Suco", "Refri", "Combo"), enviados.map { it.getString("descriMov") })
        // The "-" that joined the stored observations is sent as a line break; numbers come back
        // as text through getString, so 1.0 and 6.0 compare as "1.0" and "6.0".
        assertEquals(listOf("4", "sem gelo\ncom limão", "M", "N", "7", "1.0", "6.0"),
            listOf("matMov", "obs", "tpMatMov", "classeMov", "idFunFk", "quaMov", "valMov").map(enviados[0]::getString))
        assertFalse(enviados[1].has("subitens"))
        assertEquals("--X", enviados[2].getJSONArray("subitens").getJSONObject(0).getString("descriMov"))
    }
}
