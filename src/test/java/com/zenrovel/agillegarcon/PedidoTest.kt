/*
 * Exercises the ordering screens in the order a waiter reaches them: groups, products and search,
 * a single item, a combo and a pizza, each ending in rows written to the local item table. Screens
 * are opened with the extras the previous screen would pass, and abrirProxima checks which
 * activity a tap started. Server routes feed groups and products; observations, pictures and combo
 * groups are seeded locally; results are read back with itens().
 */
package com.zenrovel.agillegarcon

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.model.Combo
import com.zenrovel.agillegarcon.model.Grupo
import com.zenrovel.agillegarcon.model.Item
import com.zenrovel.agillegarcon.model.Obs
import com.zenrovel.agillegarcon.model.ProdutoDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J7-J11: groups, products, item, combo and pizza, stored in the local order. */
@RunWith(RobolectricTestRunner::class)
class PedidoTest : TesteBase() {
    /**
     * A data URI stored as a product picture, so rows with it have a drawable to show.
     */
    private val png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="

    /**
     * Builds one product's JSON with an empty img, so any picture shown comes from the local
     * table; classe defaults to "NM".
     */
    private fun produto(id: Int, descri: String, preco: Double, happy: Double, tipo: String, classe: String = "NM") =
        """{"idMat":$id,"descri":"$descri","preco":$preco,"precoHappy":$happy,"img":"","tipo":"$tipo","classe":"$classe"}"""

    private fun itens() = noBanco { db.itemDao().getAll() }

    private fun clicar(rv: RecyclerView, texto: String, id: Int) = botaoDaLinha(rv, texto, id).performClick()

    @Test
    fun gruposDoServidorDepoisDaTabelaLocalComTotalEPizza() {
        // The server sends PIZZAS before BEBIDAS; the list shown is BEBIDAS, PIZZAS.
        servidor.rotas["GET /subgrupo"] = 200 to """[{"idSub":3,"descri":"PIZZAS"},{"idSub":1,"descri":"BEBIDAS"}]"""
        salvar("tipo" to "M")
        // A leftover item that opening a new order through the Pedidos button must delete.
        noBanco { db.itemDao().insert(Item(0, 1, "antigo", "", 1.0, 5.0, 0, "N", "B")) }
        val mesas = abrir(CartaoActivity::class.java)
        mesas.findViewById<EditText>(R.id.txCartao).setText("4")
        mesas.findViewById<Button>(R.id.btCartaoPedidos).performClick()
        esperar { itens().isEmpty() }
        val grupos = abrir(GrupoActivity::class.java, shadowOf(mesas).nextStartedActivity)
        val rv = grupos.findViewById<RecyclerView>(R.id.rvGrupo)
        // Shown as the local table orders them, once stored there.
        esperar { noBanco { db.grupoDao().getAllRegistro() }.size == 2 && linhas(rv).flatMap(::textos) == listOf("BEBIDAS", "PIZZAS") }
        // With no items stored, the Conferir button stays hidden.
        assertEquals(View.GONE, grupos.findViewById<View>(R.id.btConferir).visibility)
        // A repeated id replaces the stored group.
        noBanco { db.grupoDao().insert(Grupo(1, "SUCOS")) }
        // The stored list is ordered by description, not by id: after the replacement it is PIZZAS
        // (id 3) then SUCOS (id 1).
        assertEquals(listOf("PIZZAS", "SUCOS"), noBanco { db.grupoDao().getAllRegistro() }.map { it.descri })
        assertEquals("4", preferencia("mesa"))

        // With no routes, the server answers 404, so the second screen can only show the two
        // stored groups.
        servidor.rotas.clear()
        noBanco { db.itemDao().insert(Item(0, 1, "Suco", "", 2.0, 6.0, 0, "N", "B")) }
        val outra = abrir(GrupoActivity::class.java)
        val rv2 = outra.findViewById<RecyclerView>(R.id.rvGrupo)
        esperar { rv2.adapter!!.itemCount == 2 && outra.findViewById<View>(R.id.btConferir).visibility == View.VISIBLE }
        // One stored item, 2.0 * 6.0 = 12.00, makes the total show and the Conferir button appear.
        assertEquals("Total: R$ 12.00", outra.findViewById<TextView>(R.id.txGruTotal).text.toString())
        clicar(rv2, "PIZZAS", R.id.tvDescriItem)
        // The PIZZAS group opens the pizza screen with its idSub 3.
        assertEquals(3, abrirProxima(outra, PizzaActivity::class.java).intent.getIntExtra("idGrupo", 0))
        outra.findViewById<EditText>(R.id.txBuscagr).setText("suco")
        outra.findViewById<ImageView>(R.id.imBuscagr).performClick()
        val busca = shadowOf(outra).nextStartedActivity
        // A search passes group 0 with the typed text.
        assertEquals(listOf(0, "suco"), listOf(busca.getIntExtra("idGrupo", -1), busca.getStringExtra("descri")))
    }

    @Test
    fun produtosDoGrupoEBuscaComPrecoHappyEImagem() {
        // X-Salada's precoHappy 19.9 replaces its 24.0; X-Burguer's happy price of 0.0 leaves 22.0
        // shown. The search route encodes the space as %20.
        servidor.rotas["GET /material/subgrupo/2"] = 200 to "[${produto(201, "X-Burguer", 22.0, 0.0, "L")},${produto(202, "X-Salada", 24.0, 19.9, "L")}]"
        servidor.rotas["GET /material/descricao/Combo%20Lanche"] = 200 to "[${produto(401, "Combo Lanche", 35.0, 0.0, "L", "CB")}]"
        // Only product 201 has a stored picture, so row 0 gets an image and row 1 none.
        noBanco { db.produtoDbDao().insert(ProdutoDb(201, png)) }
        salvar("tipo" to "C", "comanda" to "8")
        val tela = abrir(ProdutoActivity::class.java, Intent().putExtra("idGrupo", 2).putExtra("descri", ""))
        val rv = tela.findViewById<RecyclerView>(R.id.rvProduto)
        esperar { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("X-Burguer", "R$ 22.00", "X-Salada", "R$ 19.90"), linhas(rv).flatMap(::textos))
        // With tipo "C", the title names the comanda, 8.
        assertEquals("ElmemexPay   Comanda 8", tela.findViewById<TextView>(R.id.txProdTit).text.toString())
        val imagens = linhas(rv).map { it.findViewById<ImageView>(R.id.imProdItem).drawable }
        assertNotNull(imagens[0]); assertNull(imagens[1])
        // A row that showed a picture loses it when reused for a product without one.
        val reusada = rv.getChildViewHolder(linhas(rv)[0]) as ProdutoActivity.ProdAdapter.ViewHolder
        (rv.adapter as ProdutoActivity.ProdAdapter).bindViewHolder(reusada, 1)
        assertNull(reusada.itemView.findViewById<ImageView>(R.id.imProdItem).drawable)
        clicar(rv, "X-Salada", R.id.txDescriProdItem)
        val item = abrirProxima(tela, ItemActivity::class.java).intent
        // The tap passes the happy price 19.9 as valor, not the list price.
        assertEquals(listOf(202, 19.9, "L"), listOf(item.getIntExtra("idMat", 0), item.getDoubleExtra("valor", 0.0), item.getStringExtra("tpMat")))

        val busca = abrir(ProdutoActivity::class.java, Intent().putExtra("idGrupo", 0).putExtra("descri", "Combo Lanche"))
        val rvBusca = busca.findViewById<RecyclerView>(R.id.rvProduto)
        esperar { rvBusca.adapter!!.itemCount == 1 }
        clicar(rvBusca, "Combo Lanche", R.id.txDescriProdItem)
        // A product of classe "CB" opens the combo screen instead of the item screen.
        assertEquals("CB", abrirProxima(busca, ComboActivity::class.java).intent.getStringExtra("classe"))
    }

    @Test
    fun itemComQuantidadeObservacaoEImagem() {
        // Two observations for 101 of type "B" and one for 201 of type "L"; the item screen for
        // 101 should list two.
        noBanco {
            db.obsDao().insert(Obs(1, 101, "sem gelo", "B")); db.obsDao().insert(Obs(2, 101, "com limão", "B"))
            db.obsDao().insert(Obs(3, 201, "sem cebola", "L")); db.produtoDbDao().insert(ProdutoDb(101, png))
        }
        val tela = abrir(ItemActivity::class.java, Intent().putExtra("idMat", 101).putExtra("descri", "Refrigerante")
            .putExtra("valor", 6.0).putExtra("tpMat", "B"))
        val rv = tela.findViewById<RecyclerView>(R.id.rvObs)
        esperar { rv.adapter!!.itemCount == 2 && tela.findViewById<ImageView>(R.id.imItem).drawable != null }
        val mais = tela.findViewById<ImageView>(R.id.imMais)
        val menos = tela.findViewById<ImageView>(R.id.imMenos)
        mais.performClick(); menos.performClick(); menos.performClick(); menos.performClick()
        // After one increase and three decreases the label reads 0.0; two more increases then give
        // "2.0" in the typed field.
        assertEquals("Qtd: 0.0", tela.findViewById<TextView>(R.id.txQtd).text.toString())
        mais.performClick(); mais.performClick()
        assertEquals("2.0", tela.findViewById<EditText>(R.id.txQtdDig).text.toString())
        // A typed quantity takes over: the saved row has 3.0.
        tela.findViewById<EditText>(R.id.txQtdDig).setText("3")
        clicar(rv, "sem gelo", R.id.tvDescriObs)
        clicar(rv, "com limão", R.id.tvDescriObs)
        // The two chosen observations are saved joined by "-", in tap order.
        tela.findViewById<Button>(R.id.btItemConfirmar).performClick()
        esperar { tela.isFinishing }
        assertEquals(listOf(Item(itens()[0].id, 101, "Refrigerante", "sem gelo-com limão", 3.0, 6.0, 0, "N", "B")), itens())
    }

    @Test
    fun comboPercorreOsGruposNaOrdemComLimites() {
        // Fixed per-item limit 1, mandatory "S" and a group label "G" plus the order, which the
        // header shows, e.g. "G1 - Obrig: Sim - Até: 1".
        fun combo(idCombo: Int, ordem: Int, max: Int, idItem: Int, descri: String) =
            Combo(0, 401, "G$ordem", "Escolha", "S", 1.0, max, 1, 1, ordem, idCombo, idItem, descri, "")
        noBanco {
            // Group 7 is inserted last but has order 1, so it is offered first.
            listOf(combo(3, 2, 2, 101, "Refri"), combo(3, 2, 2, 102, "Suco"), combo(3, 2, 2, 103, "Cerveja"),
                combo(7, 1, 1, 201, "X-Burguer"), combo(7, 1, 1, 202, "X-Salada")).forEach(db.comboDao()::insert)
        }
        // The saved combo rows below all carry idPai 5, one above this stored 4.
        app.getSharedPreferences("dadoslocais", 0).edit().putInt("idPizza", 4).commit()
        val tela = abrir(ComboActivity::class.java, Intent().putExtra("idMat", 401).putExtra("descri", "Combo Lanche")
            .putExtra("valor", 35.0).putExtra("tipo", "L").putExtra("classe", "CB"))
        val rv = tela.findViewById<RecyclerView>(R.id.rvCombo)
        val confirmar = tela.findViewById<Button>(R.id.btComboConfirmar)
        val grupo = tela.findViewById<TextView>(R.id.txObrigCombo)
        esperar { grupo.text.toString() == "G1 - Obrig: Sim - Até: 1" }
        confirmar.performClick()
        // Confirming a mandatory group with nothing chosen is refused.
        assertEquals("É necessário escolher ao menos  1 item(s)", toast())
        clicar(rv, "X-Burguer", R.id.imMaisCb)
        clicar(rv, "X-Salada", R.id.imMaisCb)
        // A second choice in a group with a limit of 1 is refused.
        assertEquals("Limide de  1 utilizado neste grupo", toast())
        // The next group's rows reach the adapter only on the main thread.
        tocarAteAEntrega(confirmar)
        // The new group's three rows have not reached the adapter yet, so it still counts the
        // first group's two.
        assertEquals(2, rv.adapter!!.itemCount)
        esperar { grupo.text.toString() == "G2 - Obrig: Sim - Até: 2" }
        clicar(rv, "Refri", R.id.imMaisCb)
        clicar(rv, "Refri", R.id.imMaisCb)
        // The same item twice passes its per-item limit of 1.
        assertEquals("Limide de  1 para este item", toast())
        clicar(rv, "Suco", R.id.imMaisCb)
        clicar(rv, "Cerveja", R.id.imMaisCb)
        // A third pick passes group 3's limit of 2.
        assertEquals("Limide de  2 utilizado neste grupo", toast())
        confirmar.performClick()
        esperar { tela.isFinishing }
        // The combo row comes first, then each choice with a "--" prefix, all under idPai 5.
        assertEquals(listOf("Combo Lanche" to 5, "--X-Burguer" to 5, "--Refri" to 5, "--Suco" to 5),
            itens().map { it.descri to it.idPai })
    }

    @Test
    fun pizzaComTamanhoSaboresFracoesEContinuar() {
        servidor.rotas["GET /material/subgrupo/3"] = 200 to
            "[${produto(301, "Calabresa", 40.0, 0.0, "P")},${produto(302, "Mussarela", 38.0, 0.0, "P")},${produto(303, "Frango", 42.0, 0.0, "P")}]"
        salvar("tipo" to "M", "mesa" to "9")
        val tela = abrir(PizzaActivity::class.java, Intent().putExtra("idGrupo", 3).putExtra("descri", ""))
        // A layout pass so the spinners and list rows exist as views before any tap.
        desenhar(tela)
        val rv = tela.findViewById<RecyclerView>(R.id.rvPizzaEscolher)
        esperar { rv.adapter!!.itemCount == 3 }
        // Selects a size index and a flavor count (index count - 1), then draws a frame so the
        // selections take effect on the screen.
        fun escolher(tamanho: Int, sabores: Int) {
            tela.findViewById<Spinner>(R.id.spinnerTamanho).setSelection(tamanho, false)
            tela.findViewById<Spinner>(R.id.spinnerQtd).setSelection(sabores - 1, false)
            desenhar(tela)
        }
        escolher(0, 2)
        clicar(rv, "Calabresa", R.id.tvDescriEscolherItem)
        // Size index 0 does not allow two flavors.
        assertEquals("Tamanho inválido para mais de um sabor!", toast())
        escolher(2, 3)
        listOf("Calabresa", "Mussarela", "Frango", "Calabresa").forEach { clicar(rv, it, R.id.tvDescriEscolherItem) }
        // With three flavors allowed, the fourth pick is refused.
        assertEquals("Limite de sabores atingido!", toast())
        tela.findViewById<Button>(R.id.btContinuarPizza).performClick()
        esperar { tela.findViewById<RecyclerView>(R.id.rvPizzaEscolhida).adapter!!.itemCount == 0 }
        // Three flavors share one pizza: 0.34 + 0.33 + 0.33 = 1.00, the first taking the leftover
        // hundredth; only the first row lacks the "--" prefix and has classe "PG".
        assertEquals(listOf(Triple("Calabresa", 0.34, "PG"), Triple("--Mussarela", 0.33, "pG"), Triple("--Frango", 0.33, "pG")),
            itens().map { Triple(it.descri, it.qtd, it.classe) })
        escolher(3, 4)
        clicar(rv, "Frango", R.id.tvDescriEscolherItem)
        tela.findViewById<Button>(R.id.btConfirmarPizza).performClick()
        // Only one of four flavors is chosen, so confirming is refused and nothing more is stored.
        assertEquals("Quantidade de pizzas não confere!", toast())
        assertEquals(listOf(1, 1, 1), itens().map { it.idPai })
        // The counter now stands at 2, one past the idPai 1 of the stored pizza.
        assertEquals(2, app.getSharedPreferences("dadoslocais", 0).getInt("idPizza", 0))
    }
}
