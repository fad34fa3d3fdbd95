/*
 * Checks the first screen against the local server from an empty start: the address panel, the
 * list of waiters from GET /usuario, the password check, the sync that fills local tables and its
 * error path, plus the Funcoes.cryp shift. Routes for users, materials, observations, parameters
 * and combos are registered before each test; a test removes a route to force a 404. No test saves
 * preferences first, so each begins with no server address stored.
 */
package com.zenrovel.agillegarcon

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.util.Funcoes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J1-J4: the first screen against a local server, from the start. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : TesteBase() {

    @Before
    fun antes() {
        // Passwords are stored as cryp of the plain text with shift 2, so typing the plain "ana1"
        // is what must let Ana in.
        servidor.rotas["GET /usuario"] = 200 to """[
            {"idFun":1,"usuario":"Ana","senha":"${Funcoes().cryp("ana1", 2)}","perfil":"G"},
            {"idFun":2,"usuario":"Bruno","senha":"${Funcoes().cryp("br2", 2)}","perfil":"G"}]"""
        // The key keeps the doubled slash because the server matches the raw request path; of
        // these three images, the checks below expect a stored picture for id 10 but none for 11.
        servidor.rotas["GET //material"] = 200 to """[{"idMat":10,"img":"data:image/png;base64,iVBORw0KGgo="},
            {"idMat":11,"img":""},{"idMat":12,"img":"null"}]"""
        servidor.rotas["GET /material/obs"] = 200 to """[{"idObs":1,"idMat":10,"obs":"sem gelo","tipo":"B"}]"""
        // qtdMesa 12 is expected back from the local parameter table as nmesa 12.
        servidor.rotas["GET /parametro"] = 200 to """{"qtdMesa":12,"cnpj":"00.000.000/0001-00"}"""
        servidor.rotas["GET /combo"] = 200 to """[{"idMat":30,"dsCombo":"Bebida","instrucao":"Escolha","obrigatorio":"S",
            "valor":0.0,"maximo":1,"minimo":1,"maximoItem":1,"ordem":1,"idCombo":5,"idItem":10,"dsItem":"Suco"}]"""
    }

    private fun abrir() = abrir(MainActivity::class.java)

    /** Types the server address into its panel, as a waiter would, and waits for the waiters. */
    private fun digitarEndereco(tela: MainActivity): RecyclerView {
        tela.findViewById<EditText>(R.id.txIp).setText("127.0.0.1")
        tela.findViewById<Button>(R.id.bt).performClick()
        val rv = tela.findViewById<RecyclerView>(R.id.rvMain)
        // Two waiters in the route's answer give two rows.
        esperar { rv.adapter!!.itemCount == 2 }
        return rv
    }

    private fun entrarComoAna(tela: MainActivity, senha: String) {
        // Row 0 is Ana, the first user in the server's answer.
        linhas(digitarEndereco(tela))[0].performClick()
        tela.findViewById<EditText>(R.id.txSenha).setText(senha)
        tela.findViewById<Button>(R.id.btSenha).performClick()
    }

    @Test
    fun semEnderecoMostraOPainelEDepoisOsGarcons() {
        val tela = abrir()
        val painelIp = tela.findViewById<LinearLayout>(R.id.LlIp)
        // With no address saved, the first request fails with an "Erro -" toast and the address
        // panel is shown.
        esperar { painelIp.visibility == View.VISIBLE }
        assert(toast()!!.startsWith("Erro -"))
        assertEquals(listOf("Ana", "Bruno"), linhas(digitarEndereco(tela)).flatMap(::textos))
        assertEquals(View.GONE, painelIp.visibility)
        assertEquals("127.0.0.1", preferencia("ip"))
    }

    @Test
    fun senhaCertaAbreOPainelESenhaErradaNega() {
        val tela = abrir()
        val painel = tela.findViewById<LinearLayout>(R.id.LlInc)
        entrarComoAna(tela, "errada")
        // A wrong password keeps the panel hidden; the right one shows it and saves Ana's idFun 1
        // as idUsu.
        assertEquals("Senha não confere!, Acesso Negado", toast())
        assertEquals(View.GONE, painel.visibility)
        tela.findViewById<EditText>(R.id.txSenha).setText("ana1")
        tela.findViewById<Button>(R.id.btSenha).performClick()
        assertEquals(View.VISIBLE, painel.visibility)
        assertEquals("1", preferencia("idUsu"))
    }

    @Test
    fun sincronizarGravaAsTabelasEAbreMesaSoDepois() {
        val tela = abrir()
        entrarComoAna(tela, "ana1")
        // Before any sync, Mesa is refused and starts no activity.
        tela.findViewById<Button>(R.id.btMesa).performClick()
        assertEquals("É necessário sincronizar", toast())
        assertEquals(null, shadowOf(tela).nextStartedActivity)

        tela.findViewById<Button>(R.id.btSincronizar).performClick()
        // Done when the progress bar hides and the combo for idMat 30 is stored locally.
        esperar { tela.findViewById<View>(R.id.pbStart).visibility == View.GONE && noBanco { db.comboDao().getByidMat(30) }.isNotEmpty() }
        assertEquals(listOf(10), noBanco { listOfNotNull(db.produtoDbDao().getProdutoDbById(10)?.id, db.produtoDbDao().getProdutoDbById(11)?.id) })
        assertEquals("sem gelo", noBanco { db.obsDao().getObsByTipo("B") }.single().obs)
        assertEquals(12, noBanco { db.parametroDao().getParametro() }.nmesa)

        // Mesa opens once the version read after the sync is back.
        var aberta: android.content.Intent? = null
        // Taps again on each poll, since until the version read after the sync returns a tap is
        // refused and starts nothing.
        esperar { tela.findViewById<Button>(R.id.btMesa).performClick(); aberta = shadowOf(tela).nextStartedActivity; aberta != null }
        assertEquals(CartaoActivity::class.java.name, aberta!!.component!!.className)
        assertEquals("M", preferencia("tipo"))
    }

    @Test
    fun sincronizarComErroMostraAMensagem() {
        // Without this route the observations request gets a 404, and the sync shows the generic
        // communication error.
        servidor.rotas.remove("GET /material/obs")
        val tela = abrir()
        entrarComoAna(tela, "ana1")
        tela.findViewById<Button>(R.id.btSincronizar).performClick()
        esperar { toast() == "Erro -Erro comunicação com servidor!" }
    }

    @Test
    fun crypDeslocaComVoltaERecusaForaDoConjunto() {
        // A shift of 2 wraps past the end of the character set: "~" lands on "B", and "y","z" land
        // on ".",","; a shift of -2 walks back, and a character outside the set throws.
        assertEquals("BC", Funcoes().cryp("~A", 2))
        assertEquals(".,", Funcoes().cryp("yz", 2))
        assertEquals("yz", Funcoes().cryp(".,", -2))
        assertThrows(IllegalArgumentException::class.java) { Funcoes().cryp("ç", 2) }
    }
}
