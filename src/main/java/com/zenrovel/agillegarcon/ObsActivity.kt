/*
 * Screen for editing the free-text note of one stored item, whose id arrives as the "idMat" intent
 * extra. onCreate builds the title from saved preferences, then loads the item on a background
 * thread. Once the item is found, its type selects the suggested notes to show in the list.
 * Tapping a suggestion appends it to the text field. Confirm writes a copy of the item with the
 * new note back through the item DAO and closes the screen.
 */
package com.zenrovel.agillegarcon

import android.content.Context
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
import com.zenrovel.agillegarcon.model.Obs

class ObsActivity : AppCompatActivity() {
    private lateinit var adapter: ObsAdapter
    private val obss = mutableListOf<Obs>()
    private lateinit var rv:RecyclerView
    private lateinit var txobs: EditText
    private lateinit var txdescri: TextView
    private lateinit var item: Item

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_obs)

        var mesacartao: String
        val sharedPref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        var tipo: String = sharedPref?.getString("tipo", "") ?: ""
        // Only "C" or "MC" selects the comanda key. Any other value, including a missing one read
        // as "", falls back to the mesa key.
        if ((tipo == "C")||(tipo == "MC")) {
            mesacartao = "${sharedPref?.getString("comanda", "")}"
            tipo = "Comanda"
        } else {
            mesacartao = "${sharedPref?.getString("mesa", "")}"
            tipo = "Mesa"
        }

        val txTit = findViewById<TextView>(R.id.txObsTit)
        txTit.text = "ElmemexPay   $tipo $mesacartao"

        txdescri = findViewById(R.id.txDescriObs)
        txobs = findViewById(R.id.txObsObs)

        // getIntExtra returns 0 when the extra is absent, so the exception is reached only when
        // intent itself is null. A missing id becomes a lookup of id 0.
        val idMat = intent?.getIntExtra("idMat", 0) ?: throw IllegalStateException("Id Material não encontrado!")

        // Inicializar os componentes
        val btConf = findViewById<Button>(R.id.btObsConfirmar)
        val btlimpar = findViewById<Button>(R.id.btObsLimpar)
        val btsair = findViewById<ImageView>(R.id.imSairObs)

        // Example: field "sem sal", tap "bem passado" gives "sem sal-bem passado". The emptiness
        // test trims, but the appended text does not, so a whitespace-only field is replaced
        // rather than joined.
        adapter =  ObsAdapter(obss){ observacao ->
            if (txobs.text.trim().isEmpty()){
                txobs.setText(observacao)
            } else {
                val anterior = txobs.text
                txobs.setText("$anterior-$observacao")
            }
        }

        rv = findViewById(R.id.rvObs)
        // A span count of 1 lays the suggestions out as a single column.
        rv.layoutManager = GridLayoutManager(this, 1)
        rv.adapter = adapter

        // The suggestion query needs item.tipo, so it is started only from this callback, after
        // the item exists.
        carregarItemPorId(idMat) { itemEncontrado ->
            if (itemEncontrado != null) {
                item = itemEncontrado
                txdescri.text = item.descri
                txobs.setText(item.obs)
                carregarObservacoes(item.tipo)

            } else {
                Toast.makeText(this, "Item não encontrado", Toast.LENGTH_SHORT).show()
            }
        }

        // Configurar o clique do botão
        btConf.setOnClickListener {
            // Until the item has loaded, or when it was not found, there is nothing to save.
            if (!::item.isInitialized) return@setOnClickListener
            // copy keeps every other field of the loaded item and replaces only obs. The field is
            // reassigned so later reads see the edited note.
            item = item.copy(obs = txobs.text.toString())
            // The database update runs off the main thread. The toast and finish are posted back
            // to the UI thread only after updateItem returns.
            Thread {
                val app = application as AppIni
                val dados = app.db.itemDao()
                dados.updateItem(item )
                runOnUiThread {
                    Toast.makeText(this, "Observação alterada com sucesso", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }.start()

        }

        btsair.setOnClickListener {
            finish()
        }
        btlimpar.setOnClickListener {
            txobs.setText("")
        }
    }


    private fun carregarObservacoes(tipo: String) {
        Thread {
            val app = application as AppIni
            val dados = app.db.obsDao()
            val lista = dados.getObsByTipo(tipo)
            // obss is the same list the adapter reads, so it is refilled in place on the UI thread
            // and the adapter is then notified.
            runOnUiThread {
                obss.clear()
                obss.addAll(lista)
                adapter.notifyDataSetChanged()
            }
        }.start()
    }

    /**
     * The lookup runs on a worker thread, but the callback is invoked on the UI thread, so it may
     * touch views. It receives null when no row matches.
     */
    private fun carregarItemPorId(id: Int, callback: (Item?) -> Unit) {
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            val itemEncontrado = dados.findById(id)
            runOnUiThread {
                callback(itemEncontrado)
            }
        }.start()
    }

    class ObsAdapter(  private val observacoes: List<Obs>,
                       private val onItemClickListener: ((String) -> Unit)? = null
    ) :
        RecyclerView.Adapter<ObsAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The click listener is set on every bind, replacing the one from the holder's
             * previous row. A recycled view therefore reports the text of the row it currently
             * shows.
             */
            fun bind(observacao: Obs) {
                val tvItem = itemView.findViewById<TextView>(R.id.tvDescriObs)
                tvItem.text = observacao.obs

                // Configura o clique no item
                tvItem.setOnClickListener {
                    onItemClickListener?.invoke(observacao.obs)
                }

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Passing the parent with attach false gives the row layout params from the
            // RecyclerView without attaching it. The RecyclerView adds the view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val observacao = observacoes[position]
            holder.bind(observacao)

        }

        override fun getItemCount(): Int = observacoes.size
    }
}
