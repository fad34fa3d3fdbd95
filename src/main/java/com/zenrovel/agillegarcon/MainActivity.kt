/*
 * Drives the start screen: it loads the operator list from the server at the saved IP on port 3210
 * and gates entry behind a per-operator password check. It also runs a chained sync that replaces
 * the local product, observation, parameter and combo tables. Each sync callback writes its rows
 * on a background thread and then starts the next step on the UI thread; the last step re-reads
 * the stored version. The card and table buttons open CartaoActivity only when that stored version
 * equals versao. The field aux is shared, holding either a request URL or the selected operator's
 * password.
 */
package com.zenrovel.agillegarcon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.elmemex.pdv.util.UsuarioTask
import com.zenrovel.agillegarcon.model.Combo
import com.zenrovel.agillegarcon.model.Obs
import com.zenrovel.agillegarcon.model.Parametro
import com.zenrovel.agillegarcon.model.ProdutoDb
import com.zenrovel.agillegarcon.model.Usuario
import com.zenrovel.agillegarcon.util.ComboTask
import com.zenrovel.agillegarcon.util.Funcoes
import com.zenrovel.agillegarcon.util.ObsTask
import com.zenrovel.agillegarcon.util.ParametroTask
import com.zenrovel.agillegarcon.util.ProdutoDbTask

class MainActivity : AppCompatActivity(), UsuarioTask.Callback, ProdutoDbTask.Callback,
    ObsTask.Callback, ParametroTask.Callback, ComboTask.Callback {

    // Holds either the current request URL or the selected user's encrypted password
    private var aux = ""
    private var ip = ""
    /**
     * Compared with versaoDb before the card or table flows may open.
     */
    private var versao = "1.6.1"

    /**
     * Stays empty until getVersao finishes, and is reset to empty if the database read throws, so
     * entry stays blocked in that case.
     */
    private var versaoDb = ""

    private lateinit var rv: RecyclerView

    private lateinit var layIp: LinearLayout
    private lateinit var layInc: LinearLayout
    private lateinit var laySx: LinearLayout
    private lateinit var tx: TextView
    private lateinit var adapter: UsuarioAdapter
    private lateinit var pb: ProgressBar
    private lateinit var txTarefa: TextView

    private lateinit var btSx: Button

    private val usuarios = mutableListOf<Usuario>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        txTarefa = findViewById(R.id.TxTarefaSinc)
        pb = findViewById(R.id.pbStart)
        pb.visibility = View.GONE
        txTarefa.visibility = View.GONE
        val sharedPref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        ip = sharedPref.getString("ip", "") ?: "0.0.0.0"
        aux = "http://$ip:3210/usuario"
        // Runs on a worker thread, so versaoDb and the btSx text are set later, on the UI thread.
        getVersao()
        rv = findViewById(R.id.rvMain)
        tx = findViewById(R.id.txOp)
        layIp = findViewById(R.id.LlIp)
        layInc = findViewById(R.id.LlInc)
        laySx = findViewById(R.id.LlSenha)
        layIp.visibility = View.GONE
        laySx.visibility = View.GONE
        layInc.visibility = View.GONE
        val txip = findViewById<EditText>(R.id.txIp)
        val bt = findViewById<Button>(R.id.bt)
        btSx = findViewById(R.id.btSenha)
        val btSinc = findViewById<Button>(R.id.btSincronizar)
        val btcartao = findViewById<Button>(R.id.btCartao)
        val btmesa = findViewById<Button>(R.id.btMesa)
        val txSx = findViewById<EditText>(R.id.txSenha)
        val txOp = findViewById<TextView>(R.id.txOp)
        if (ip != "0.0.0.0") {
            txip.setText(ip)
        }
        // Selecting an operator saves the id and name to shared preferences, shows the password
        // row and puts the operator's stored password in aux for the btSx comparison.
        adapter = UsuarioAdapter(usuarios) { id, senha, nome ->
            laySx.visibility = View.VISIBLE
            editor.putString("idUsu", id.toString())
            editor.putString("nomeusu", nome)
            editor.apply()
            txOp.text = nome
            aux = senha
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // The first request uses the saved IP; if it fails, onFalha shows the IP row so bt can
        // retry.
        UsuarioTask(this).execute(aux)
        // Saves the typed IP and retries the user list with it. ip is updated as well, so later
        // sync URLs use the new address.
        bt.setOnClickListener {
            editor.putString("ip", txip.text.toString())
            editor.apply()
            ip = txip.text.toString()
            aux = "http://${txip.text}:3210/usuario"
            tx.visibility = View.VISIBLE
            layIp.visibility = View.GONE
            UsuarioTask(this).execute(aux)
        }
        btSx.setOnClickListener {
            // The typed password is passed through Funcoes().cryp with argument 2 and compared
            // with the value the row click put in aux. On a mismatch, the entry buttons are hidden
            // again and the operator label is reset.
            if (Funcoes().cryp(txSx.text.toString(), 2) == aux) {
                laySx.visibility = View.GONE
                layInc.visibility = View.VISIBLE
            } else {
                layInc.visibility = View.GONE
                txOp.text = "Operador:"
                Toast.makeText(
                    this,
                    "Senha não confere!, Acesso Negado",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Starts the sync chain. Products come first, then observations, parameters and combos,
        // each started from the previous step's success callback.
        btSinc.setOnClickListener {
            aux = "http://$ip:3210//material"
            ProdutoDbTask(this).execute(aux)
        }
        btcartao.setOnClickListener {
            // For example, versao 1.6.1 against a versaoDb of "1" (no parametro row) or "" (read
            // failed) shows the toast instead of opening the screen.
            if (versao != versaoDb) {
                Toast.makeText(this, "É necessário sincronizar!", Toast.LENGTH_SHORT).show()
            } else {
                // Card mode stores tipo C and resets idPizza to 0 before opening the shared
                // CartaoActivity.
                editor.putString("tipo", "C")
                editor.putInt("idPizza", 0)
                editor.apply()
                val intent = Intent(this, CartaoActivity::class.java)
                startActivity(intent)
            }
        }
        btmesa.setOnClickListener {
            if (versao != versaoDb) {
                Toast.makeText(this, "É necessário sincronizar", Toast.LENGTH_SHORT).show()
            } else {
                // Table mode differs from card mode only in storing tipo M.
                editor.putString("tipo", "M")
                editor.putInt("idPizza", 0)
                editor.apply()
                val intent = Intent(this, CartaoActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The second sync step, called from onResult once the products are stored.
     */
    fun carregaObs() {
        aux = "http://$ip:3210/material/obs"
        txTarefa.text = "Sincronizando Observações"
        ObsTask(this).execute(aux)
    }

    /**
     * The third sync step, called from onOkObs.
     */
    fun carregaParametro() {
        aux = "http://$ip:3210/parametro"
        txTarefa.text = "Sincronizando Parametros"
        ParametroTask(this).execute(aux)
    }

    /**
     * The fourth and last sync step, called from onOkPara.
     */
    fun carregaCombo() {
        aux = "http://$ip:3210/combo"
        txTarefa.text = "Sincronizando Combo"
        ComboTask(this).execute(aux)
    }

    /**
     * Shows the progress bar and the first step's label; the later steps change only the label
     * text.
     */
    override fun OnPreExecute() {
        pb.visibility = View.VISIBLE
        txTarefa.visibility = View.VISIBLE
        txTarefa.text = "Sincronizando Imagens Produtos"
    }

    /**
     * Reads the parametro row off the main thread. A missing row yields "1" and an exception
     * yields "". Both paths set the button text to Login on the UI thread.
     */
    private fun getVersao() {
        Thread {
            val versao: String
            try {
                val dados = (application as AppIni).db.parametroDao()
                val parametro = dados.getParametro()
                versao = parametro?.versao ?: "1"
                runOnUiThread {
                    versaoDb = versao
                    btSx.text = "Login"
                }
            } catch (erro: Exception) {
                runOnUiThread {
                    versaoDb = ""
                    btSx.text = "Login"
                }
            }
        }.start()
    }


    /**
     * Clears the grupo and product tables before inserting the new list, so an empty list leaves
     * both tables empty. carregaObs runs only after every insert has finished.
     */
    override fun onResult(prodsDb: MutableList<ProdutoDb>) {
        Thread {
            val dados = (this.application as AppIni).db.produtoDbDao()
            val dadosGr = (this.application as AppIni).db.grupoDao()
            dadosGr.limpar()
            dados.limpar()
            for (l in prodsDb) {
                dados.insert(l)
            }
            runOnUiThread {
                carregaObs()
            }

        }.start()

    }

    /**
     * A failure in the product step shows the message and hides the progress bar, and no further
     * sync steps start.
     */
    override fun onErro(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
        pb.visibility = View.GONE
    }

    /**
     * Refills the list in place because the adapter holds this same list object, then asks it to
     * redraw.
     */
    override fun onResultado(usuarios: List<Usuario>) {
        this.usuarios.clear()
        this.usuarios.addAll(usuarios)
        rv.visibility = View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    /**
     * A failure to load users hides the list and shows the IP row so that a new address can be
     * entered.
     */
    override fun onFalha(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
        tx.visibility = View.GONE
        rv.visibility = View.GONE
        layIp.visibility = View.VISIBLE
    }

    /**
     * Replaces the observation table with the fetched rows off the main thread, then starts the
     * parameter step.
     */
    override fun onOkObs(obss: List<Obs>) {
        Thread {
            val dados = (this.application as AppIni).db.obsDao()
            dados.limpar()
            for (l in obss) {
                dados.insert(l)
            }
            runOnUiThread {
                carregaParametro()
            }
        }.start()
    }

    override fun onFalhaObs(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
        pb.visibility = View.GONE
    }

    /**
     * Replaces the parameter table, which getVersao reads, then starts the combo step.
     */
    override fun onOkPara(para: List<Parametro>) {
        Thread {
            val dados = (this.application as AppIni).db.parametroDao()
            dados.limpar()
            for (l in para) {
                dados.insert(l)
            }
            runOnUiThread {
                carregaCombo()
            }
        }.start()
    }

    override fun onFalhaPara(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
    }

    /**
     * Replaces the combo table. The final UI step hides the progress views and re-reads the
     * version.
     */
    override fun onResultCb(combo: List<Combo>) {
        Thread {
            val dados = (this.application as AppIni).db.comboDao()
            dados.limpar()
            for (l in combo) {
                dados.insert(l)
            }
            runOnUiThread {
                pb.visibility = View.GONE
                txTarefa.visibility = View.GONE
                // Re-reading the version lets the card and table buttons unlock once the new
                // parametro rows match versao.
                getVersao()
            }
        }.start()
    }

    override fun onErroCb(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
        pb.visibility = View.GONE
        txTarefa.visibility = View.GONE
    }

    /**
     * Shows each Usuario name as a row and passes id, senha and nome to the optional click
     * callback. It reads the list it was given, so the owner must notify it after changing that
     * list.
     */
    class UsuarioAdapter(
        private val usuarios: List<Usuario>,
        private val onItemClickListener: ((Int, String, String) -> Unit)? = null
    ) : RecyclerView.Adapter<UsuarioAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.start_ag_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val usu = usuarios[position]
            holder.bind(usu)
        }

        override fun getItemCount(): Int {
            return usuarios.size
        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(usuario: Usuario) {
                val tvItem: TextView = itemView.findViewById(R.id.tvGarcon)
                tvItem.text = usuario.nome
                tvItem.setOnClickListener {
                    // Does nothing if no callback was supplied.
                    onItemClickListener?.invoke(usuario.id, usuario.senha, usuario.nome)
                }
            }
        }
    }
}
