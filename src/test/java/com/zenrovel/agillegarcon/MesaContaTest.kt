/*
 * Covers the list of open tables or cards and the bill screen, fed by server routes chosen by the
 * saved tipo: "M" reads GET /pedido/mesas, "C" reads GET /pedido/cartao-aberto, and the bill reads
 * GET /pedido/<tipo>/<number>. icones uses Robolectric's drawable shadow to learn which resource
 * each row's icon came from, so icons can be compared by resource id. The last test drives the
 * error messages for a 404, a 500 and a 503.
 */
package com.zenrovel.agillegarcon

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J5 and J6: the open tables and cards, and the bill. */
@RunWith(RobolectricTestRunner::class)
class MesaContaTest : TesteBase() {

    /**
     * createdFromResId gives the R.drawable id the row's ImageView was loaded from.
     */
    private fun icones(rv: RecyclerView) =
        linhas(rv).map { shadowOf(it.findViewById<ImageView>(R.id.imCartaoItem).drawable).createdFromResId }

    @Test
    fun mesasOrdenadasComIconePorSituacaoEToquePreencheONumero() {
        // The tables arrive unsorted with four different sitOrc values; the list below is ordered
        // by numeric value, so "10" comes after "2" and "003".
        servidor.rotas["GET /pedido/mesas"] = 200 to """[{"idOrc":0,"tipoOrc":"M","mesaOrc":"10","sitOrc":"X"},
            {"idOrc":7,"tipoOrc":"M","mesaOrc":"2","sitOrc":"M"},{"idOrc":8,"tipoOrc":"M","mesaOrc":"003","sitOrc":"Y"},
            {"idOrc":9,"tipoOrc":"M","mesaOrc":"1","sitOrc":"I"}]"""
        salvar("tipo" to "M")
        val tela = abrir(CartaoActivity::class.java)
        val rv = tela.findViewById<RecyclerView>(R.id.rvCartao)
        esperar { rv.adapter!!.itemCount == 4 }
        assertEquals(listOf("1", "2", "003", "10"), linhas(rv).map { textos(it)[0] })
        // Matching icons to sorted rows: "1" has I, "2" has M, "003" has Y, "10" has X, giving
        // amarela, vermelha, azul and verde.
        assertEquals(listOf(R.drawable.mesaamarela, R.drawable.mesavermelha, R.drawable.mesaazul, R.drawable.mesaverde), icones(rv))
        // Tapping the "003" row fills the field with "3", without the leading zeros.
        linhas(rv)[2].findViewById<TextView>(R.id.txCartaoItem).performClick()
        assertEquals("3", tela.findViewById<EditText>(R.id.txCartao).text.toString())
        // A number too long for an Int still loses its leading zeros.
        tela.findViewById<EditText>(R.id.txCartao).setText("0012345678901")
        tela.findViewById<Button>(R.id.btCartaoPedidos).performClick()
        // "0012345678901" is too long for an Int, yet it is saved as "12345678901".
        assertEquals("12345678901", preferencia("mesa"))

        servidor.rotas["GET /pedido/mesas"] = 200 to """[{"idOrc":0,"tipoOrc":"M","mesaOrc":"5","sitOrc":"X"}]"""
        // Refresh reloads from the changed route, so the list shrinks to one row.
        tela.findViewById<ImageView>(R.id.imRefreshCartao).performClick()
        esperar { rv.adapter!!.itemCount == 1 }
        tela.findViewById<ImageView>(R.id.imSairCartao).performClick()
        assert(tela.isFinishing)
    }

    @Test
    fun cartoesAbertosComIconeDeCartao() {
        // Tipo "C" reads the open cards instead of tables; a card with sitOrc M shows cartaoverde.
        servidor.rotas["GET /pedido/cartao-aberto"] = 200 to """[{"idOrc":4,"tipoOrc":"C","mesaOrc":"21","sitOrc":"M"}]"""
        salvar("tipo" to "C")
        val tela = abrir(CartaoActivity::class.java)
        val rv = tela.findViewById<RecyclerView>(R.id.rvCartao)
        esperar { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf(R.drawable.cartaoverde), icones(rv))
        assertEquals("Comanda No.", tela.findViewById<EditText>(R.id.txCartao).hint)
    }

    @Test
    fun contaDaMesaComItensETotais() {
        // The field holds "03", yet the route is /pedido/M/3, so the zero is dropped before the
        // request. The amount due is 35 + 3.5 service + 5 couvert - 0 discount = 43.5.
        servidor.rotas["GET /pedido/M/3"] = 200 to """{"idOrc":1001,"mesaOrc":"3","tipoOrc":"M","valOrc":43.5,"totOrc":35.0,
            "valServico":3.5,"valEntrega":0.0,"totCouvert":5.0,"valDesconto":0.0,
            "itens":[{"matMov":201,"descriMov":"X-Burguer","quaMov":2.0,"valMov":12.5},{"matMov":101,"descriMov":"Suco","quaMov":1.0,"valMov":10.0}]}"""
        salvar("tipo" to "M")
        val mesas = abrir(CartaoActivity::class.java)
        mesas.findViewById<EditText>(R.id.txCartao).setText("03")
        mesas.findViewById<Button>(R.id.btCartaoConta).performClick()
        // Opens the bill with the exact intent the Conta button started.
        val tela = abrir(ContaActivity::class.java, shadowOf(mesas).nextStartedActivity)
        val total = tela.findViewById<TextView>(R.id.txTotConta)
        esperar { total.text.isNotEmpty() }
        assertEquals("A Pagar: R$ 43.50", total.text.toString())
        val campos = listOf(R.id.txSubConta, R.id.txServico, R.id.txCouvert, R.id.txDesconto, R.id.txpedidoConta)
        assertEquals(listOf("Sub Tot: R$ 35.00", "Serviço: R$ 3.50", "Couvert: R$ 5.00", "Desconto: (-) R$ 0.00",
            "No.: 1001      Detalhe:  M   3"), campos.map { tela.findViewById<TextView>(it).text.toString() })
        // Each item line multiplies quantity by unit price: 2.0 * 12.50 = 25.00.
        assertEquals(listOf("X-Burguer", "Qtd:2.0 * 12.50   - R$ 25.00", "Suco", "Qtd:1.0 * 10.00   - R$ 10.00"),
            linhas(tela.findViewById(R.id.rvConta)).flatMap(::textos))
    }

    @Test
    fun erros404EAcimaDe400() {
        // Comanda 77 with tipo "C" requests /pedido/C/77, which has no route yet, so the server
        // answers 404.
        salvar("tipo" to "C", "comanda" to "77")
        abrir(ContaActivity::class.java)
        esperar { toast() == "Erro -Comanda/Mesa não encontrada!" }
        servidor.rotas["GET /pedido/C/77"] = 500 to "falha"
        abrir(ContaActivity::class.java)
        // A 500 on the bill gives the generic communication message, unlike the 404 above.
        esperar { toast() == "Erro -Erro comunicação com servidor!" }
        servidor.rotas["GET /pedido/cartao-aberto"] = 503 to "falha"
        abrir(CartaoActivity::class.java)
        // A 503 on the card list produces this message.
        esperar { toast() == "Erro -Erro :!" }
    }
}
