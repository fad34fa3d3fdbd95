/*
 * Lets the user build a pizza of one to four flavors. A size and a flavor count come from two
 * spinners, and the flavor list is fetched through ProdutoTask and enriched with locally stored
 * images. Each tap on a flavor appends a Pizza fraction to a second list. Confirm or continue
 * writes those fractions as Item rows that share one group id (idpai) on a background thread, then
 * either closes the screen or resets it for another pizza. The group id lives in shared
 * preferences and is advanced on each screen opening and each reset, so every new pizza gets a
 * fresh number.
 */
package com.zenrovel.agillegarcon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.model.Item
import com.zenrovel.agillegarcon.model.Pizza
import com.zenrovel.agillegarcon.model.Produto
import com.zenrovel.agillegarcon.util.ProdutoTask

class PizzaActivity : AppCompatActivity(), ProdutoTask.Callback {

    private lateinit var rvEscolher:RecyclerView
    private lateinit var rvEscolhida:RecyclerView
    private lateinit var adapterEscolher:EscolherAdapter
    private lateinit var adapterEscolhida:EscolhidaAdapter
    private lateinit var btconf:Button
    private lateinit var btcontinuar:Button
    /**
     * Group id stamped on every Item saved for the current pizza; it is read from shared
     * preferences and incremented before first use.
     */
    private var idpai:Int = 0
    /**
     * Chosen flavor count, from 1 to 4; it stays 0 until the spinner reports a selection.
     */
    private var qtdDividir:Int = 0
    /**
     * Flavors already accepted for the current pizza; the flavor click handler compares it with
     * qtdDividir.
     */
    private var qtdjaEscolhida:Int = 0

    private val prods = mutableListOf<Produto>()
    private val pizzas = mutableListOf<Pizza>()
    private var tam:String = ""
    /**
     * Set to "S" once a save starts, so repeated button taps cannot insert the same pizza twice;
     * LimparEscolhida clears it.
     */
    private var enviado = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pizza)

        val spinnerTamanho = findViewById<Spinner>(R.id.spinnerTamanho)
        val spinnerQtd = findViewById<Spinner>(R.id.spinnerQtd)

        // Dados para os Spinners
        val opcoesTamanho = arrayOf("Pequena", "Media", "Grande", "Extra")
        val opcoesQtd = arrayOf("1 Sabor", "2 Sabores", "3 Sabores", "4 Sabores")

        // getIntExtra falls back to 0 when the extra is absent, so this exception is raised only
        // when intent itself is null.
        val idGrupo = intent?.getIntExtra("idGrupo",0) ?: throw IllegalStateException("Id Grupo não encontrado!")
        val descri = intent?.getStringExtra("descri") ?: throw IllegalStateException("Produto para busca não encontrado!")

        val sharedPref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        val tipo = sharedPref.getString("tipo", "")
        val ip = sharedPref.getString("ip", "")

        val btsair = findViewById<ImageView>(R.id.imSairPizza)
        val btexit = findViewById<Button>(R.id.btExitPizza)
        btconf = findViewById<Button>(R.id.btConfirmarPizza)
        btcontinuar = findViewById<Button>(R.id.btContinuarPizza)

        val txTit = findViewById<TextView>(R.id.txPizzaTit)
        // For tipo "C" or "MC" the title shows the comanda number, otherwise the mesa number.
        val mesacartao = if (tipo == "C" || tipo == "MC") {
            "${sharedPref.getString("comanda", "")}"
        } else {
            "${sharedPref.getString("mesa", "")}"
        }

        val tituloTipo = if (tipo == "C" || tipo == "MC") {
            "Comanda"
        } else {  "Mesa" }


        txTit.text = "ElmemexPay   "+tituloTipo+" "+mesacartao

        //Mantem o id de quantidades digitas para não repetir
        idpai = sharedPref.getInt("idPizza", 0)
        // The id is stored right after it is incremented, so the next opening of this screen
        // starts from a different value.
        idpai++
        editor.putInt("idPizza", idpai)
        editor.apply()

        // Subgroup endpoint on port 3210 of the stored ip; ProdutoTask delivers the parsed
        // products to onResult.
        val aux = "http://${ip}:3210/material/subgrupo/"+"$idGrupo"
        var classe = ""

        // Adapter para o Spinner com layout customizado
        val adapter = ArrayAdapter(this, R.layout.item_spinner_tamanho_pizza, R.id.txTamanho, opcoesTamanho)
        adapter.setDropDownViewResource(R.layout.item_spinner_drop)
        spinnerTamanho.adapter = adapter
        spinnerTamanho.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // tam holds the label itself; its first letter later becomes the size code in
                // classe.
                tam = opcoesTamanho[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>) { }
        }

        val adapterQtd = ArrayAdapter(this, R.layout.item_spinner_tamanho_pizza, R.id.txTamanho, opcoesQtd)
        adapterQtd.setDropDownViewResource(R.layout.item_spinner_drop)
        spinnerQtd.adapter = adapterQtd
        spinnerQtd.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Position 0 means one flavor, so qtdDividir runs from 1 to 4.
                qtdDividir = position + 1
            }
            override fun onNothingSelected(parent: AdapterView<*>) { }
        }

        adapterEscolher = EscolherAdapter(prods) { id, descri, valor,tp ->
            qtdjaEscolhida++
            if (qtdjaEscolhida <= qtdDividir) {
                // Small and medium pizzas accept only one flavor, so the counter is rolled back
                // and the rejected tap does not count.
                if ((tam == "Pequena" || tam == "Media") && qtdDividir > 1) {
                    qtdjaEscolhida--
                    Toast.makeText(this, "Tamanho inválido para mais de um sabor!", Toast.LENGTH_SHORT).show()
                } else {
                    // classe combines an order mark and the size initial: "P" for the first
                    // flavor, "p" for the rest. The second flavor of a Grande gives "pG".
                    classe = "P" //primeiro
                    if (qtdjaEscolhida > 1) { classe = "p" } //demais
                    classe += tam.first() //colocar tamanho
                    val pizza = Pizza(
                        id, descri,
                        getQtd(qtdDividir,qtdjaEscolhida), valor, tp, classe, 0
                    )
                    pizzas.add(pizza)
                    adapterEscolhida.notifyDataSetChanged()
                }
            } else {
                Toast.makeText(this, "Limite de sabores atingido!", Toast.LENGTH_SHORT).show()
            }
        }

        rvEscolher = findViewById(R.id.rvPizzaEscolher)
        rvEscolher.layoutManager = GridLayoutManager(this, 1)
        rvEscolher.adapter = adapterEscolher
         // The fetch starts after the flavor adapter is attached, so onResult can fill prods and
         // refresh it.
         ProdutoTask(this).execute(aux)

        // The flavor click handler uses this lateinit adapter. It is assigned here, before
        // onCreate returns and before any tap can reach the handler.
        adapterEscolhida = EscolhidaAdapter(pizzas)
        rvEscolhida = findViewById(R.id.rvPizzaEscolhida)
        rvEscolhida.layoutManager = GridLayoutManager(this, 1)
        rvEscolhida.adapter = adapterEscolhida


        btconf.setOnClickListener {
            // With nothing chosen, confirm simply closes the screen. Otherwise the number of
            // flavors must equal the chosen count before anything is saved.
            if (pizzas.size > 0) {
                if (pizzas.size == qtdDividir) {
                    if (enviado == "") {
                        enviado = "S"
                        adicionarPizzas(pizzas, true)
                    }
                } else {
                    Toast.makeText(this, "Quantidade de pizzas não confere!", Toast.LENGTH_SHORT).show()
                }
            } else {
                this.finish()
            }
        }

        btcontinuar.setOnClickListener {
            // Unlike confirm, an empty list is not a way out here; it fails the count check and
            // shows the toast.
            if (pizzas.size == qtdDividir) {
                if (enviado == "") {
                    enviado = "S"
                    adicionarPizzas(pizzas, false)
                }
            } else {
                Toast.makeText(this, "Quantidade de pizzas não confere!", Toast.LENGTH_SHORT).show()
            }
        }

        btsair.setOnClickListener { this.finish() }
        btexit.setOnClickListener { this.finish() }

    }

    /**
     * Inserts each flavor as an Item on a worker thread, all under the same idpai. Every flavor
     * after the first gets a "--" prefix on its description. Back on the UI thread, it either
     * finishes the screen (sair) or resets it for the next pizza.
     */
    fun adicionarPizzas(pizzas: MutableList<Pizza>,sair: Boolean) {
        Thread {
            val db = (application as AppIni).db
            val dados = db.itemDao()
            pizzas.forEachIndexed { index, pizza ->
                var descri = pizza.descri
                if (index > 0) {descri = "--$descri" }
                val item = Item(
                    0, pizza.id,descri, "", pizza.qtd, pizza.valor, idpai, pizza.classe, pizza.tipo
                )
                dados.insert(item)
            }
            runOnUiThread {
                if (sair) {
                    Toast.makeText(this, "Pizza adicionados no pedido!", Toast.LENGTH_SHORT).show()
                    this.finish()
                } else {
                    Toast.makeText(this, "Pizza adicionado, escolha nova pizza!", Toast.LENGTH_SHORT).show()
                    LimparEscolhida()
                }
            }
        }.start()
    }

    /**
     * Returns the share of the pizza that flavor number npizza represents. Three flavors give 0.34
     * to the first and 0.33 to each of the others, totalling 1.00. Any count outside 2 to 4 yields
     * 1.0.
     */
    fun getQtd(qtd:Int,npizza:Int):Double {
        var d = 1.0
        when (qtd) {
            1->{d = 1.0}
            2->{d = 0.5}
            3->{d = if (npizza == 1) 0.34 else 0.33}
            4->{d = 0.25}
        }
        return d
    }

    /**
     * Empties the chosen list and re-enables saving. It also advances and stores idpai, so the
     * next pizza's items are grouped under a new id.
     */
    fun LimparEscolhida() {
        pizzas.clear()
        adapterEscolhida.notifyDataSetChanged()
        enviado = ""
        qtdjaEscolhida = 0
        val sharedPref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        idpai++
        editor.putInt("idPizza", idpai)
        editor.apply()
    }

    override fun OnPreExecute() {}
    /**
     * On a worker thread, each fetched product is rebuilt with the image stored locally under its
     * id. The string "null" is used when no stored row or image exists.
     */
    override fun onResult(produtos: MutableList<Produto>) {
        Thread{
            val lista = mutableListOf<Produto>()
            val dados = (application as AppIni).db.produtoDbDao()
            for (objeto in produtos) {
                val img = dados.getProdutoDbById(objeto.id)?.img ?: "null"
                lista.add(Produto(objeto.id, objeto.preco, objeto.descri, img,objeto.tipo,objeto.classe))
            }
            // The list is replaced, shown and refreshed on the UI thread once it has been filled.
            runOnUiThread {
                prods.clear()
                prods.addAll(lista)
                rvEscolher.visibility = View.VISIBLE
                adapterEscolher.notifyDataSetChanged()
            }
        }.start()
    }
    override fun onFalha(messagem: String) {
        // Shows the failure message from ProdutoTask; the flavor list stays as it was.
        Toast.makeText(this,messagem,Toast.LENGTH_SHORT).show()
    }

    /**
     * Lists the available flavors. Tapping a description passes its id, description, price and
     * tipo to the handler given by the activity.
     */
    class EscolherAdapter(
        private val produtos: List<Produto>,
        private val onItemClickListener: ((Int, String, Double, String) -> Unit)? = null
    ) : RecyclerView.Adapter<EscolherAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pizza_escolher, parent, false)
            return ViewHolder(view)
        }
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val prod = produtos[position]
            holder.bind(prod)
        }
        override fun getItemCount(): Int = produtos.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(prod: Produto) {
                val tvItem: TextView = itemView.findViewById(R.id.tvDescriEscolherItem)
                tvItem.text = prod.descri
                // The listener is set again on every bind, so a recycled row always reports the
                // product it currently shows.
                tvItem.setOnClickListener {
                    onItemClickListener?.invoke(prod.id, prod.descri,prod.preco,prod.tipo)
                }
            }
        }
    }

    /**
     * Shows the descriptions of the chosen flavors. It holds the activity's own pizzas list, so
     * each change to that list must be followed by notifyDataSetChanged.
     */
    class EscolhidaAdapter(
        private val pizzas: List<Pizza>
    ) : RecyclerView.Adapter<EscolhidaAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pizza_escolhida, parent, false)
            return ViewHolder(view)
        }
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val prod = pizzas[position]
            holder.bind(prod)
        }
        override fun getItemCount(): Int = pizzas.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(pizza: Pizza) {
                val tvItem: TextView = itemView.findViewById(R.id.tvDescriEscolhidaItem)
                tvItem.text = pizza.descri
            }
        }
    }

}
