/*
 * Shows one product whose id, description, price and type arrive as intent extras, lets the user
 * set a quantity and build an observation text, then saves the choice as an Item row. Database
 * work runs on plain background threads through the DAOs on AppIni's db, and each result is handed
 * back with runOnUiThread before touching views. Observations for the product's type fill the obss
 * list that ObsAdapter reads, and tapping one appends its text to the observation field. The
 * quantity lives in qtd: the plus and minus images change it, and on confirm a typed number
 * replaces it.
 */
package com.zenrovel.agillegarcon

import android.content.Context
import android.graphics.Bitmap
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

import com.zenrovel.agillegarcon.model.Item
import com.zenrovel.agillegarcon.model.ItemDao
import com.zenrovel.agillegarcon.model.Obs
import com.zenrovel.agillegarcon.model.ObsDao
import com.zenrovel.agillegarcon.model.ProdutoDb
import com.zenrovel.agillegarcon.model.ProdutoDbDao
import com.zenrovel.agillegarcon.util.Funcoes

class ItemActivity : AppCompatActivity() {

    private lateinit var adapter: ObsAdapter
    private lateinit var rv: RecyclerView
    private lateinit var txqtd: TextView
    private lateinit var txqtddig: EditText
    private lateinit var img: ImageView

    /**
     * ObsAdapter receives this same list instance, so it must only be mutated on the UI thread and
     * followed by a notify call.
     */
    private val obss = mutableListOf<Obs>()
    /**
     * Starts at 1.0; acertaqtd keeps it at zero or above, but the confirm handler may overwrite it
     * with any parsed number.
     */
    private var qtd: Double = 1.0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item)

        val prefloc = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        var idtipo = prefloc.getString("tipo", "")
        var tituloTipo: String
        var numeroconta: String

        // Definir tipo e número da conta
        if (idtipo == "C" || idtipo == "MC") {
            tituloTipo = "Comanda"
            numeroconta = prefloc.getString("comanda", "").toString()
        } else {
            tituloTipo = "Mesa"
            numeroconta = prefloc.getString("mesa", "").toString()
        }

        // Configurar título
        val txTit: TextView = findViewById(R.id.txItemTit)
        val tit = "ElmemexPay   $tituloTipo $numeroconta"
        txTit.text = tit

        txqtd = findViewById(R.id.txQtd)
        txqtddig = findViewById(R.id.txQtdDig)

        // Receber dados do Intent
        val idMat = intent?.getIntExtra("idMat", 0)
            ?: throw IllegalStateException("Id Material não encontrado!")
        val descri = intent?.getStringExtra("descri")
            ?: throw IllegalStateException("descricao Material não encontrado!")
        val valor = intent?.getDoubleExtra("valor", 0.0)
            ?: throw IllegalStateException("valor Material não encontrado!")
        val tpMat = intent?.getStringExtra("tpMat")
            ?: throw IllegalStateException("Tipo Material não encontrado!")

        // Inicialização dos componentes
        var txdescri: TextView = findViewById(R.id.txDescriItem)
        var txvalor: TextView = findViewById(R.id.txValItem)
        var txobs:  EditText = findViewById(R.id.txObs)
        var imgmais: ImageView = findViewById(R.id.imMais)
        var imgmenos: ImageView = findViewById(R.id.imMenos)
        img = findViewById(R.id.imItem)
        val btConf: Button = findViewById(R.id.btItemConfirmar)
        val btsair: ImageView = findViewById(R.id.imSairItem)

        txdescri.setText(descri)
        // Two decimals with the default locale, so 12.5 becomes "12.50", or "12,50" on a
        // Portuguese locale.
        var valf = "%.2f".format(valor)
        txvalor.setText("R$ $valf")
        buscarimagem(idMat)

        // Ao tocar numa observação, acrescenta-a ao texto de observações
        adapter = ObsAdapter(obss) { selectedDescri ->
            var tx = txobs.text
            // Non-blank text gets the tapped observation joined with "-", so "sem gelo" plus
            // "limão" becomes "sem gelo-limão"; whitespace-only text is replaced outright.
            if (!tx.trim().isEmpty()) {
                txobs.setText(tx.toString() + "-" + selectedDescri)
            } else {
                txobs.setText(selectedDescri)
            }

        }

        rv = findViewById(R.id.rvObs)
        // A span count of 1 lays the observations out as a single column.
        val layoutManager = GridLayoutManager(this, 1) //quantidade colunas
        rv.layoutManager = layoutManager
        rv.adapter = adapter

        carregarObservacoes(tpMat)

        imgmais.setOnClickListener {
            acertaqtd("+")
        }

        imgmenos.setOnClickListener {
            acertaqtd("-")
        }

        btConf.setOnClickListener {
            // A typed value that parses wins over the plus/minus value; empty or non-numeric input
            // leaves qtd unchanged.
            var vquant: Double? = txqtddig.text.toString().toDoubleOrNull()
            if (vquant != null) {
                if (vquant != qtd) {
                    qtd = vquant
                }
            }

            // An item needs a quantity above zero.
            if (qtd <= 0) {
                Toast.makeText(this, "Operação Inválida!", Toast.LENGTH_SHORT).show()
            } else {
                adicionarItem(idMat, txdescri.text.toString(), valor, txobs.text.toString(), qtd , tpMat)
            }
        }

        btsair.setOnClickListener {
            finish()
        }
    }



    /**
     * Inserts off the UI thread because the DAO call blocks, and closes the activity only after
     * insert has returned.
     */
    fun adicionarItem(idmat: Int, descri:String, valor: Double, obs:String, qtd: Double, tipo: String){

        Thread {

            val app = application as AppIni
            var dados: ItemDao = app.db.itemDao()
            var iten = Item(0, idmat,  descri, obs, qtd, valor, 0, "N", tipo)
            dados.insert(iten);

            runOnUiThread {
                Toast.makeText(this, "Item adicionado no pedido!", Toast.LENGTH_SHORT).show()
                finish()
            }

        }.start();


    }

    /**
     * Steps by whole units and clamps at zero, so a typed 0.5 followed by minus gives -0.5 and
     * then 0.0. Both the label and the editable field are rewritten so the confirm parse reads the
     * same value.
     */
    fun acertaqtd(op: String){

        if(op == "+"){
            qtd++
        } else {
            qtd--
        }

        if (qtd < 0 ) {
            qtd = 0.0
        }

        txqtd.setText("Qtd: " + qtd)
        txqtddig.setText(qtd.toString())

    }

    /**
     * The product row is fetched in the background, but the bitmap conversion runs on the UI
     * thread.
     */
    fun buscarimagem(id: Int){

        Thread {
            var bitmap: Bitmap? = null

            val app = application as AppIni
            var dados: ProdutoDbDao = app.db.produtoDbDao()
            val produto: ProdutoDb? = dados.getProdutoDbById(id)

            runOnUiThread {

                produto?.let { produtoNaoNulo ->
                    produtoNaoNulo.img?.let { imagemNaoNula ->
                        bitmap = Funcoes().convBitmap(imagemNaoNula)
                    }
                }
                // With no product or no image bytes, bitmap stays null and the view is cleared.
                img.setImageBitmap(bitmap)
            }
        }.start()


    }

    /**
     * Loads only the observations whose type matches the product type passed in from onCreate.
     */
    private fun carregarObservacoes(tipo: String) {
        Thread {
            val app = application as AppIni
            val dados: ObsDao = app.db.obsDao()
            val listaObservacoes = dados.getObsByTipo(tipo)

            // The adapter holds this same list, so it is refilled on the UI thread and
            // notifyDataSetChanged then redraws it.
            runOnUiThread {
                obss.clear()
                obss.addAll(listaObservacoes)
                adapter.notifyDataSetChanged()
            }
        }.start()
    }
    /**
     * Reads the list it is given directly, so changes made through the activity's obss show up
     * after a notify; a null listener makes taps do nothing.
     */
    class ObsAdapter(private val observacoes: List<Obs>, private val onItemClickListener: ((String) -> Unit)? = null) : RecyclerView.Adapter<ObsAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val observacao = observacoes[position]
            holder.bind(observacao)
        }

        override fun getItemCount(): Int = observacoes.size

        /**
         * Inner so bind can reach the adapter's listener.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Recycled holders are rebound, so the click listener is replaced each time to carry
             * the current observation.
             */
            fun bind(observacao: Obs) {
                val tvItem: TextView = itemView.findViewById(R.id.tvDescriObs)
                tvItem.text = observacao.obs
                tvItem.setOnClickListener {
                    onItemClickListener?.invoke(observacao.obs)
                }
            }
        }
    }
}
