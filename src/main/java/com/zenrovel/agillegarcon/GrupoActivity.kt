/*
 * Shows the product groups in a one-column list, reading them from the local database and, only
 * when that table is empty, fetching them from the server's subgroup address and storing the
 * reply. Tapping a group opens the pizza screen when its description starts with "PIZZA" and the
 * product screen otherwise. The search icon opens the product screen with group 0 and the typed
 * text. An order total read from the database shows or hides the total label and the check button,
 * and the shared "acao" preference is reset on create and checked on restart.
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.model.Grupo
import com.zenrovel.agillegarcon.util.GrupoTask

class GrupoActivity : AppCompatActivity(), GrupoTask.Callback {

    private lateinit var adapter: GrupoAdapter
    private lateinit var imbusca: ImageView
    private lateinit var txdescri: EditText
    private lateinit var btconf: Button
    private lateinit var txtot: TextView
    /**
     * The adapter holds this same list instance, so every refresh clears and refills it in place
     * and then notifies the adapter; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private val grupos = mutableListOf<Grupo>()
    private var aux = ""
    private var total = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grupo)

        val sharedPref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        val ip = sharedPref.getString("ip", "")
        aux = "http://$ip:3210/subgrupo"
        btconf = findViewById(R.id.btConferir)
        txtot = findViewById(R.id.txGruTotal)
        imbusca = findViewById(R.id.imBuscagr)
        txdescri = findViewById(R.id.txBuscagr)
        adapter = GrupoAdapter(grupos) { id, descri ->
            if (isPizza(descri)) {
                val intent = Intent(this, PizzaActivity::class.java)
                intent.putExtra("idGrupo", id)
                intent.putExtra("descri", "")
                startActivity(intent)
            } else {
                val intent = Intent(this, ProdutoActivity::class.java)
                intent.putExtra("idGrupo", id)
                intent.putExtra("descri", "")
                startActivity(intent)
            }
        }
        val rv = findViewById<RecyclerView>(R.id.rvGrupo)
        rv.layoutManager = GridLayoutManager(this, 1)
        rv.adapter = adapter
        val btsair = findViewById<ImageView>(R.id.imSairGrupo)

        // Resetting to "Normal" on every create keeps a leftover "Limpou" value from closing this
        // new instance at its first restart.
        editor.putString("acao", "Normal")
        editor.apply()

        btconf.setOnClickListener {
            val intent = Intent(this, ConferirActivity::class.java)
            startActivity(intent)
        }
        imbusca.setOnClickListener {
            val intent = Intent(this, ProdutoActivity::class.java)
            intent.putExtra("idGrupo", 0)
            intent.putExtra("descri", txdescri.text.toString())
            startActivity(intent)
        }
        btsair.setOnClickListener {
            finish()
        }

        // Both calls start their own worker threads, so the group list and the total may finish
        // loading in either order.
        verGrupos()
        buscaPedido()

    }

    /**
     * Coming back from another screen, the total is read again and the search box is cleared; if
     * the stored action is "Limpou", the activity closes itself.
     */
    override fun onRestart() {
        super.onRestart()
        buscaPedido()
        txdescri.setText("")
        val sharedPref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val acao = sharedPref.getString("acao", "")
        if (acao == "Limpou") {
            finish()
        }
    }

    /**
     * Case-insensitive prefix test: "Pizzas Doces" gives true, while "Mini pizza" gives false.
     */
    fun isPizza(texto: String): Boolean {
        return texto.startsWith("PIZZA", ignoreCase = true)
    }

    private fun buscaPedido() {
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            // The database is read off the UI thread, and the label and buttons are only touched
            // inside runOnUiThread.
            total = dados.getTotal()

            runOnUiThread {
                // String.format uses the device's default locale, so 12.5 becomes "12,50" under a
                // Brazilian Portuguese locale and "12.50" under an English one.
                txtot.text = "Total: R$ ${String.format("%.2f", total)}"
                // A total of zero or less hides both the label and the check button.
                if (total > 0) {
                    txtot.visibility = View.VISIBLE
                    btconf.visibility = View.VISIBLE
                } else {
                    txtot.visibility = View.GONE
                    btconf.visibility = View.GONE
                }
            }
        }.start()
    }

    /**
     * Replaces the stored groups with the current in-memory list, which holds the server reply at
     * this point, then reloads from the database so the screen shows exactly what was saved.
     */
    private fun carregarGrupos() {
        Thread {
            val app = application as AppIni
            val dados = app.db.grupoDao()
            dados.limpar()
            grupos.forEach { objeto ->
                dados.insert(objeto)
            }

            val lista = dados.getAllRegistro()
            // The adapter's list changes only on the UI thread, right before the adapter hears of it.
            runOnUiThread {
                grupos.clear()
                grupos.addAll(lista)
                adapter.notifyDataSetChanged()
            }
        }.start()
    }

    private fun chamaApi() {
        // The server is asked only when the database held no groups; a non-empty cache is shown
        // as-is and never refreshed from the server here.
        if (grupos.size == 0) {
            GrupoTask(this).execute(aux)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    private fun verGrupos() {
        Thread {
            val app = application as AppIni
            val dados = app.db.grupoDao()
            val lista = dados.getAllRegistro()
            runOnUiThread {
                grupos.clear()
                grupos.addAll(lista)
                chamaApi()
            }
        }.start()
    }

    /**
     * Server rows go into the list first, and the adapter is notified only after carregarGrupos
     * stores and reloads them.
     */
    override fun onResult(grups: List<Grupo>) {
        grupos.clear()
        grupos.addAll(grups)
        carregarGrupos()
    }

    /**
     * On failure the list keeps whatever it held before, and only a short toast is shown.
     */
    override fun onFalha(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
    }

    class GrupoAdapter(
        private val grupos: List<Grupo>,
        private val onItemClickListener: ((Int, String) -> Unit)? = null
    ) : RecyclerView.Adapter<GrupoAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_grupo, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val grupo = grupos[position]
            holder.bind(grupo)
        }

        override fun getItemCount(): Int = grupos.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(grupo: Grupo) {
                itemView.findViewById<TextView>(R.id.tvDescriItem).apply {
                    text = grupo.descri
                    // The listener is set again on each bind, so a recycled row reports the id and
                    // description of the group it currently shows.
                    setOnClickListener {
                        onItemClickListener?.invoke(grupo.id, grupo.descri)
                    }
                }
            }
        }
    }
}
