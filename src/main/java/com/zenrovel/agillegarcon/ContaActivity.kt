/*
 * Shows the bill for one table or card, fetched from a local server. onCreate reads the saved
 * type, IP, table and card from the "dadoslocais" preferences and builds the request URL. It then
 * starts a ContaTask, passing this activity as its callback. onResult fills the summary text views
 * and refills the shared item list that ContaAdapter draws, while onFalha only shows the error
 * message.
 */
package com.zenrovel.agillegarcon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.model.Conta
import com.zenrovel.agillegarcon.model.Item
import com.zenrovel.agillegarcon.util.ContaTask

class ContaActivity : AppCompatActivity(), ContaTask.Callback {

    private lateinit var txsub: TextView
    private lateinit var txservico: TextView
    private lateinit var txcouvert: TextView
    private lateinit var txdesconto: TextView
    private lateinit var txtot: TextView
    private lateinit var txpedido: TextView
    private lateinit var adapter: ContaAdapter
    private val itens = mutableListOf<Item>()
    private lateinit var rv: RecyclerView
    private var conta: Conta? = null
    private lateinit var btImprimir: Button

    /**
     * Request URL built in onCreate and handed to ContaTask.execute.
     */
    private var aux: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conta)

        btImprimir = findViewById(R.id.btImprimir)

        // ----------------- RECUPERA CONFIGURAÇÕES do APP --------------------

        val sharedPref = getSharedPreferences(
            "dadoslocais", Context.MODE_PRIVATE
        )

        val savedType = sharedPref.getString("tipo", "")
        val savedIP = sharedPref.getString("ip", "")
        val savedTable = sharedPref.getString("mesa", "")
        val savedCard = sharedPref.getString("comanda", "")

        if (savedType == "C" || savedType == "MC") {
            aux = "http://$savedIP:3210/pedido/" + "C/" + savedCard
        } else {
            aux = "http://" + savedIP + ":3210/pedido/M/" + savedTable
        }

        txsub = findViewById(R.id.txSubConta)
        txservico = findViewById(R.id.txServico)
        txcouvert = findViewById(R.id.txCouvert)
        txdesconto = findViewById(R.id.txDesconto)
        txtot = findViewById(R.id.txTotConta)
        txpedido = findViewById(R.id.txpedidoConta)

        // The adapter keeps a reference to this same list, so onResult must change the list's
        // contents rather than replace it.
        adapter = ContaAdapter(itens)

        rv = findViewById(R.id.rvConta)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        // Sair

        val btsair = findViewById<ImageView>(R.id.imSairConta)

        // Started only after the views and adapter are assigned, because onResult writes to these
        // lateinit fields.
        ContaTask(this).execute(aux)

        btsair.setOnClickListener() {
            finish()
        }

        btImprimir.setOnClickListener() {
        }

    }

    /**
     * Each amount is formatted with two decimals in the default locale, so 12.5 shows as "12.50",
     * or as "12,50" where the locale uses a comma. The header line joins the order id, type and
     * table with fixed spacing.
     */
    override fun onResult(conta: Conta) {
        this.conta = conta
        val vlrsub = "%.2f".format(conta.vlItens)
        txsub.text = "Sub Tot: R$ ${vlrsub}"

        val vlrserv = "%.2f".format(conta.vlGarcon)
        txservico.text = "Serviço: R$ ${vlrserv}"

        val vlrcouvert = "%.2f".format(conta.VlCouvert)
        txcouvert.text = "Couvert: R$ ${vlrcouvert}"

        val vlrdesc = "%.2f".format(conta.vlDesconto)
        txdesconto.text = "Desconto: (-) R$ ${vlrdesc}"

        val vlrtot = "%.2f".format(conta.valor)
        txtot.text = "A Pagar: R$ ${vlrtot}"

        txpedido.text =
            "No.: " + conta.idOrc + "      Detalhe:  " + conta.tipo + "   " + conta.mesa

        // Clearing and adding in place keeps the adapter's reference valid. notifyDataSetChanged
        // then redraws every row, because the whole list may have changed.
        itens.clear()
        itens.addAll(conta.itens)
        adapter.notifyDataSetChanged()

    }

    /**
     * Only a long toast is shown; values from any earlier onResult stay on screen.
     */
    override fun onFalha(messagem: String) {
        Toast.makeText(this, messagem, Toast.LENGTH_LONG).show()
    }

    /**
     * Binds one row per Item, reading the list by position on every bind.
     */
    class ContaAdapter(private val itens: List<Item>) :
        RecyclerView.Adapter<ContaAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_conta, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = itens[position]
            holder.bind(item)
        }

        override fun getItemCount(): Int = itens.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(item: Item) {
                // The views are looked up again on each bind, not cached in the holder.
                val tvdescri = itemView.findViewById<TextView>(R.id.txDescriConta)
                val tvqtd = itemView.findViewById<TextView>(R.id.txQtdConta)

                tvdescri.text = item.descri
                val qtd = item.qtd
                val vlritem = "%.2f".format(item.valor)
                // Line total is unit price times quantity, so 2 × 3.50 shows "Qtd:2 * 3.50   - R$
                // 7.00".
                val vlrtot = "%.2f".format(item.valor * item.qtd)

                tvqtd.text = "Qtd:" + qtd + " * " + vlritem + "   - R$ " + vlrtot
            }
        }
    }
}
