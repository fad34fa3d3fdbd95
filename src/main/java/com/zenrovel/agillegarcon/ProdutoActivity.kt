/*
 * Shows a two-column grid of products fetched from a server, either for a subgroup id or for a
 * search text, and opens the item screen for a tapped product, or the combo screen when its class
 * is "CB". onCreate reads the intent extras and the "dadoslocais" preferences to build the request
 * URL and the title. It then wires the adapter with the navigation callback and starts ProdutoTask
 * with this activity as the callback. onResult adds each product's image from the local database
 * on a background thread, then refills the adapter's shared list on the UI thread. onFalha shows
 * the message as a toast.
 */
package com.zenrovel.agillegarcon

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.model.Produto
import com.zenrovel.agillegarcon.util.Funcoes
import com.zenrovel.agillegarcon.util.ProdutoTask

class ProdutoActivity : AppCompatActivity(), ProdutoTask.Callback {

    private lateinit var adapter: ProdAdapter
    private var total: Double = 0.0
    private val prods= mutableListOf<Produto>()
    private lateinit var rv: RecyclerView
    private lateinit var btconf: Button
    private lateinit var btexit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_produto)

        // getIntExtra falls back to 0 when the extra is absent, so the throw is reached only for a
        // null intent; a missing id becomes 0 and leads to the text search.
        val idGrupo = intent?.getIntExtra("idGrupo", 0) ?: throw IllegalStateException("Id Grupo não encontrado!")
        // getStringExtra gives null when the extra is absent, so "descri" is required even when a
        // subgroup id is given.
        val descri = intent?.getStringExtra("descri") ?: throw IllegalStateException("Produto para busca não encontrado!")

        val pref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val editor = pref.edit()
        // Declared var because it is replaced below by the word shown in the title.
        var tipo = pref.getString("tipo", "") ?: ""
        val ip = pref.getString("ip", "")
        val aux: String

        // A positive group id lists that subgroup; otherwise descri is percent-encoded into the URL
        // path, so "coca cola" is sent as "coca%20cola".
        if(idGrupo > 0) {
            aux = "http://$ip:3210/material/subgrupo/$idGrupo"
        } else {
            aux = "http://$ip:3210/material/descricao/${Uri.encode(descri)}"
        }

        val mesacartao: String

        // Only "C" and "MC" read the "comanda" number; any other value, including the empty
        // default, reads "mesa".
        if (tipo == "C" || tipo == "MC") {
            mesacartao = pref.getString("comanda", "").toString()
           tipo = "Comanda"
        } else {
            mesacartao = pref.getString("mesa", "").toString()
            tipo = "Mesa"
        }

        this.btconf = findViewById<Button>(R.id.btConferirProd)
        this.btexit = findViewById<Button>(R.id.btSairProd)

        val txTit = findViewById<TextView>(R.id.txProdTit)
        txTit.text = "ElmemexPay   $tipo $mesacartao"
        // Resetting "acao" means a "Limpou" left from an earlier visit cannot close this screen on
        // its next onRestart.
        editor.putString("acao", "Normal")
        editor.apply()

        // The lambda parameters descri and tipo shadow the locals above and carry the tapped
        // product's values; its tipo goes out as "tpMat" to ItemActivity but as "tipo" to
        // ComboActivity.
        adapter = ProdAdapter(prods) { id, descri, valor, tipo, classe ->
            if(!classe.equals("CB")){
                val intent = Intent(this, ItemActivity::class.java)
                intent.putExtra("idMat", id)
                intent.putExtra("descri", descri)
                intent.putExtra("valor", valor)
                intent.putExtra("tpMat", tipo)

                startActivity(intent)
            } else {
                val intent = Intent(this, ComboActivity::class.java)
                intent.putExtra("idMat", id)
                intent.putExtra("descri", descri)
                intent.putExtra("valor", valor)
                intent.putExtra("tipo", tipo)
                intent.putExtra("classe",classe)

                startActivity(intent)
            }
        }

        rv = findViewById<RecyclerView>(R.id.rvProduto).apply {
            layoutManager = GridLayoutManager(this@ProdutoActivity, 2)
            // Inside apply a bare adapter means the RecyclerView's own property, so the activity's
            // field must be qualified.
            adapter = this@ProdutoActivity.adapter
        }

        // The request runs with this activity as callback, so the grid stays empty until onResult
        // or onFalha is called.
        ProdutoTask(this).execute(aux)


        this.btconf.setOnClickListener {
            val intent = Intent(this, ConferirActivity::class.java)
            startActivity(intent)
        }

        val btsair = findViewById<ImageView>(R.id.imSairProd).apply {
            setOnClickListener {
                finish()
            }
        }
        this.btexit.setOnClickListener {
            finish()
        }



    }

    override fun onRestart() {
        super.onRestart()
        val pref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val acao = pref.getString("acao", "")

        // onRestart runs when the user comes back to this stopped screen, so a "Limpou" stored
        // meanwhile closes it instead of showing it again.
        if (acao == "Limpou") {
            finish()
        }
    }

    override fun OnPreExecute() {

    }

    override fun onResult(produtos: MutableList<Produto>) {
        // The per-product database lookups run on a plain thread so they do not block the UI
        // thread.
        Thread {
            // A fresh list keeps a repeated result from adding duplicates; it replaces the adapter's
            // list on the UI thread.
            val lista = mutableListOf<Produto>()
            val app = application as AppIni
            val dados = app.db.produtoDbDao()

            for (objeto in produtos) {
                // The image comes from the local database; "null" marks a product without one
                val prodDb = dados.getProdutoDbById(objeto.id)
                lista.add(
                    Produto(
                        id = objeto.id,
                        preco = objeto.preco,
                        descri = objeto.descri,
                        imagem = prodDb?.img ?: "null",
                        tipo = objeto.tipo,
                        classe = objeto.classe
                    )
                )
            }


            runOnUiThread {
                prods.clear()
                prods.addAll(lista)
                this.rv.visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
            }

        }.start()
    }

    override fun onFalha(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_SHORT).show()
    }

    /**
     * The list it is given is the same instance the activity clears and refills, so every change
     * must be followed by notifyDataSetChanged.
     */
    class ProdAdapter(
        private val produtos: List<Produto>,
        private val onItemClickListener: ((Int, String, Double, String, String) -> Unit)? = null
    ) : RecyclerView.Adapter<ProdAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(prod: Produto) {
                val tvItem = itemView.findViewById<TextView>(R.id.txDescriProdItem)
                val tvval = itemView.findViewById<TextView>(R.id.txValProdItem)
                val img = itemView.findViewById<ImageView>(R.id.imProdItem)

                tvItem.text = prod.descri
                // The format uses the default locale, so 12.5 shows as "R$ 12,50" under a
                // Brazilian locale and as "R$ 12.50" under an English one.
                tvval.text = "R$ " + String.format("%.2f", prod.preco)
                // An empty string or the text "null" means the product has no picture to decode.
                if (prod.imagem.length > 0 && prod.imagem != "null") {
                    val cv = Funcoes().convBitmap(prod.imagem)
                    img.setImageBitmap(cv)
                } else {
                    // A reused row must not keep the picture of the product it showed before.
                    img.setImageDrawable(null)
                }



                // The text and the image pass the same five fields; with no listener set, a tap
                // does nothing.
                tvItem.setOnClickListener {
                    onItemClickListener?.invoke(prod.id, prod.descri, prod.preco, prod.tipo, prod.classe)
                }

                img.setOnClickListener {
                    onItemClickListener?.invoke(prod.id, prod.descri, prod.preco, prod.tipo, prod.classe)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_produto, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val prod = produtos[position]
            holder.bind(prod)
        }

        override fun getItemCount(): Int = produtos.size
    }

}
