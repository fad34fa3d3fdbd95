/*
 * Shows the open tabs or tables reported by the server in a three-column grid and lets the user
 * pick or type one before moving to the order or bill screen. The stored tipo picks the mode: "C"
 * means tabs, and anything else means tables. The mode changes the endpoint, the field hint, the
 * icons and which preference key gets the number. buscaCartoes starts a MesaCartaoTask, whose onOk
 * replaces the list the adapter reads and whose onFalha shows a toast. Both exit buttons first
 * strip leading zeros, clear the local item table and save the choice in dadoslocais.
 */
package com.zenrovel.agillegarcon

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
import com.zenrovel.agillegarcon.model.ItemDao
import com.zenrovel.agillegarcon.model.MesaCartao
import com.zenrovel.agillegarcon.util.MesaCartaoTask

class CartaoActivity : AppCompatActivity(), MesaCartaoTask.Callback{
    private lateinit var adapter: CartaoAdapter
    private val cartoes = mutableListOf<MesaCartao>()
    private lateinit var txComanda:EditText
    private var tipo = ""
    private var aux = ""
    private lateinit var rv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cartao)

        val prefs = getSharedPreferences("dadoslocais", MODE_PRIVATE)
        val editor = prefs.edit()

        val ip = prefs.getString("ip", "")
        // A stored null falls back to "C". With nothing stored, tipo takes the given default,
        // which is not "C", so table mode is used.
        tipo = prefs.getString("tipo", "") ?: "C"

        txComanda = findViewById<EditText>(R.id.txCartao)
        if(tipo == "C") {
            // aux must be set before buscaCartoes runs below, because every fetch uses it.
            aux = "http://$ip:3210/pedido/cartao-aberto"
            txComanda.hint = "Comanda No."
        } else {
            aux = "http://$ip:3210/pedido/mesas"
            txComanda.hint = "Mesa No."
        }

        val btsair = findViewById<ImageView>(R.id.imSairCartao)
        val btPedidos = findViewById<Button>(R.id.btCartaoPedidos)
        val btConta = findViewById<Button>(R.id.btCartaoConta)
        val btatualizar = findViewById<ImageView>(R.id.imRefreshCartao)


        // Tapping a cell only fills and normalises the field; the user still has to press Pedidos
        // or Conta.
        adapter = CartaoAdapter(cartoes, tipo){ item ->
            txComanda.setText(item)
            retiraZeros()
        }

        rv = findViewById<RecyclerView>(R.id.rvCartao).apply {
            layoutManager = GridLayoutManager(this@CartaoActivity, 3)
            adapter = this@CartaoActivity.adapter
        }

        buscaCartoes()

        btPedidos.setOnClickListener {
            // Zeros are stripped before the empty check and before saving, so "007" is stored as
            // "7".
            retiraZeros()
            if(txComanda.text.toString().length > 0) {
                limpaPedidos()
                // The unused key is set to "0", so only one of mesa and comanda carries the chosen
                // number.
                if (tipo == "C") {
                    editor.putString("mesa", "0")
                    editor.putString("comanda", txComanda.text.toString())
                } else {
                    editor.putString("comanda", "0")
                    editor.putString("mesa", txComanda.text.toString())
                }
                editor.apply()
                val intent = Intent(
                    this@CartaoActivity,
                    GrupoActivity::class.java
                )
                startActivity(intent)
            }
        }

        // Does the same preparation as btPedidos but opens ContaActivity instead.
        btConta.setOnClickListener {
            retiraZeros()
            if(txComanda.text.toString().length > 0) {
                limpaPedidos()
                if (tipo == "C") {
                    editor.putString("mesa", "0")
                    editor.putString("comanda", txComanda.text.toString())
                } else {
                    editor.putString("comanda", "0")
                    editor.putString("mesa", txComanda.text.toString())
                }

                editor.apply()
                val intent = Intent(
                    this@CartaoActivity,
                    ContaActivity::class.java
                )
                startActivity(intent)
            }
        }

        btsair.setOnClickListener {
            finish()
        }

        btatualizar.setOnClickListener {
           buscaCartoes()
        }
    }

    /**
     * Runs when the activity comes back after being stopped, such as from GrupoActivity or
     * ContaActivity. It clears the old number and reloads, because the open tabs or tables may
     * have changed.
     */
    override fun onRestart() {
        super.onRestart()
        txComanda.setText("")
        buscaCartoes()
    }

    fun buscaCartoes() {
        // Each refresh creates a new task with this activity as its Callback.
        MesaCartaoTask(this).execute(aux)
    }

    fun retiraZeros(){
        // Only a whole number loses its leading zeros; a label with other characters stays as typed.
        val numero = txComanda.text.toString().toBigIntegerOrNull()
        // For example "012" parses to 12 and the field shows "12". Text like "12A" fails to parse
        // and is left unchanged.
        if(numero != null) {
            txComanda.setText(numero.toString())
        }
    }

    fun limpaPedidos(){
        // Runs on a plain thread so the database call stays off the UI thread.
        Thread {
            val appIni = application as AppIni
            val dados: ItemDao = appIni.db.itemDao()
            dados.limpar()
        }.start()
    }

    /**
     * Reads the activity's own cartoes list, so new data appears only through onOk's clear and
     * addAll followed by notifyDataSetChanged.
     */
    class CartaoAdapter(
        private val cartoes: List<MesaCartao>,
        private val vtipo: String,
        private val onItemClickListener: ((String) -> Unit)? = null
    ) : RecyclerView.Adapter<CartaoAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cartao, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val cartao = cartoes[position]
            holder.bind(cartao)
        }

        override fun getItemCount(): Int = cartoes.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(cartao: MesaCartao) {
                val tvCartao = itemView.findViewById<TextView>(R.id.txCartaoItem)
                val img = itemView.findViewById<ImageView>(R.id.imCartaoItem)

                tvCartao.text = cartao.mesacartao

                if(vtipo == "C") {
                    img.setImageResource(R.drawable.cartaoverde)
                } else {
                    if (cartao.sit == "Y") {
                        img.setImageResource(R.drawable.mesaazul)
                    } else if(cartao.sit == "M") {
                        img.setImageResource(R.drawable.mesavermelha)
                    } else if(cartao.sit == "X") {
                        img.setImageResource(R.drawable.mesaverde)
                    } else if (cartao.sit == "I"){
                        img.setImageResource(R.drawable.mesaamarela)
                    }
                }

                // The label and the icon both report the item's label text, not its position.
                tvCartao.setOnClickListener { onItemClickListener?.invoke(cartao.mesacartao) }
                img.setOnClickListener { onItemClickListener?.invoke(cartao.mesacartao) }
            }
        }
    }

    /**
     * Replaces the whole list instead of merging, so entries the server no longer returns
     * disappear from the grid.
     */
    override fun onOk(comandas: List<MesaCartao>) {
        cartoes.clear()
        cartoes.addAll(comandas)
        rv.visibility = View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    override fun onFalha(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
    }

}
