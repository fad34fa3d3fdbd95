/*
 * Shows the order items stored in the app's local database. The waiter can change quantities,
 * delete items, edit notes or clear everything, and can send the whole order as JSON. Each change
 * runs on a background thread against the item DAO and reloads the list and total. It then copies
 * them into the shared `itens` list on the UI thread and notifies the adapter. The adapter reports
 * each tap through one callback with an operation code ("-", "+", "E", "O"), and the activity
 * decides what each code does. Sending goes through PedidoTask, whose onResult and onFalha
 * callbacks either clear the data and close the screen or allow sending again.
 */
package com.zenrovel.agillegarcon

import android.content.Intent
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
import com.zenrovel.agillegarcon.model.Item
import com.zenrovel.agillegarcon.model.ItemJson
import com.zenrovel.agillegarcon.model.PedidoJson
import com.zenrovel.agillegarcon.util.PedidoTask
import com.google.gson.Gson

/**
 * Implements PedidoTask.Callback so the task can report the send result back to this activity.
 */
class ConferirActivity : AppCompatActivity(), PedidoTask.Callback {
    private lateinit var rv: RecyclerView
    private lateinit var adapter: ConfAdapter
    /**
     * This same list instance is given to ConfAdapter, so it is only changed in place
     * (clear/addAll) on the UI thread, followed by notifyDataSetChanged.
     */
    private val itens = mutableListOf<Item>()
    private lateinit var txtot: TextView
    /**
     * Order endpoint URL, built in onCreate from the saved IP.
     */
    private var aux: String = ""
    private var idUsu = ""
    /**
     * Empty means no send is in progress. "S" makes the send button ignore taps until onFalha
     * resets it or onResult closes the screen.
     */
    private var enviado: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conferir)

        val sharedPref = getSharedPreferences("dadoslocais", MODE_PRIVATE)
        var ip: String = sharedPref.getString("ip", "").toString()
        // Defaults to "1" when no user id was saved, because the send button later parses this
        // value with toInt.
        idUsu = sharedPref.getString("idUsu", "1").toString()
        aux = "http://$ip:3210/pedido"

        var tipo = sharedPref.getString("tipo", "").toString()
        var mesa = sharedPref.getString("mesa", "").toString()
        var comanda = sharedPref.getString("comanda", "").toString()
        var mesacartao = ""
        // tipo is rewritten to "Comanda" or "Mesa" here, and gerarJson receives that rewritten
        // value, so its checks compare against "Mesa" rather than the stored code.
        if (tipo == "C" || tipo == "MC") {
            mesacartao  = sharedPref.getString("comanda", "").toString()
            tipo = "Comanda"
        } else {
            mesacartao = sharedPref.getString("mesa", "").toString()
            tipo = "Mesa"
        }

        // Checks run in this order: a "-" at a quantity below 2 is refused first, then "E"
        // deletes, "O" opens the notes screen, and the remaining codes change the quantity.
        // Example: qtd 1.0 with "-" shows the toast. qtd 2.5 with "-" passes that first check, but
        // if idpai is nonzero the whole-number check then refuses it.
        adapter = ConfAdapter(itens) { id, qtd, opcao, obs, tp, descri, idpai ->
            // Não permite diminuir abaixo de 1
            if (opcao == "-" && qtd < 2.0){
                Toast.makeText(this, "Operação Inválida!", Toast.LENGTH_SHORT).show()
            }else {
                if (opcao == "E") {
                    // Excluir é permitido para itens com/sem pai
                    excluirItem(id, idpai)
                } else {
                    if (opcao == "O") {
                        ChamaEditarObs(id, obs, descri, tp)

                    } else {
                        // Item COM pai: "+" e "-" SOMENTE se qtd atual for inteira
                        if (idpai != 0 && !isInteiro(qtd)) {
                            // Não permite alterar quantidade para itens filhos se não for inteiro
                            Toast.makeText(
                                this,
                                "Operação inválida para este Item",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            atuQtdItem(id, qtd, opcao)
                        }
                    }
                }
            }
        }

        rv = findViewById(R.id.rvConf)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        val txTit= findViewById<TextView>(R.id.txTopConf)

        txTit.text = "ElmemexPay   $tipo $mesacartao"
        txtot = findViewById(R.id.txTotalConf)

        // Both calls start independent threads, so the list and the total can reach the screen in
        // either order.
        carregarItens()
        buscaPedido()

        val btsair = findViewById<ImageView>(R.id.imSairConf)

        val btlimpar = findViewById<Button>(R.id.btLimparConf)
        val btenviar = findViewById<Button>(R.id.btEnviarConf)
        // enviado is set before the task starts, so a second tap during the request does nothing.
        // mesa and comanda are the raw stored values, not mesacartao.
        btenviar.setOnClickListener{
            if (enviado == ""){
                enviado = "S"
                val json = gerarJson(tipo,mesa,comanda,itens,idUsu.toInt())
                PedidoTask( this).execute(aux,json)
            }
        }

        btsair.setOnClickListener{
            finish()
        }

        btlimpar.setOnClickListener{
            limpar()
        }


    }

    /**
     * Reloads when returning from another activity, such as the notes screen opened by
     * ChamaEditarObs, so changes made there are shown.
     */
    override fun onRestart() {
        super.onRestart()
        carregarItens()
        buscaPedido()
    }

    /**
     * True when the value has no fractional part. For example, 3.0 % 1.0 is 0.0, while 2.5 % 1.0
     * is 0.5.
     */
    fun isInteiro(d: Double): Boolean = (d % 1.0) == 0.0

    /**
     * Builds the order payload by walking the items in list order and grouping runs that share an
     * idPai. When an item has a positive idPai and the next item has the same idPai, the first
     * item becomes the parent and each following consecutive item with that idPai becomes one of
     * its subitens. Example: idPai values [0, 7, 7, 7, 0] give three top-level entries, and the
     * middle one carries two subitens. Grouping therefore depends on the order getAll returns.
     */
    fun gerarJson(
        tipo: String,
        mesa: String,
        comanda: String,
        itens: List<Item>,
        idUsu: Int
    ): String {
        val listaItens = mutableListOf<ItemJson>()

        var i = 0
        while (i < itens.size) {
            val itemAtual = itens[i]

            // Se o próximo tem o mesmo idPai (acima de 0, um grupo), o atual vira pai
            if (itemAtual.idPai > 0 && i + 1 < itens.size && itens[i + 1].idPai == itemAtual.idPai) {
                val idPaiAtual = itemAtual.idPai
                val subitens = mutableListOf<ItemJson>()

                // The inner loop starts right after the parent and stops at the first item whose
                // idPai differs, leaving i on that item for the outer loop.
                i++ // pula para os filhos
                while (i < itens.size && itens[i].idPai == idPaiAtual) {
                    val filho = itens[i]
                    // Dashes in notes are sent as line breaks, and a null classe is sent as "NM",
                    // the same as for parents and single items.
                    subitens.add(
                        ItemJson(
                            matMov = filho.idMat.toString(),
                            descriMov = filho.descri,
                            quaMov = filho.qtd,
                            valMov = filho.valor,
                            classeMov = filho.classe ?: "NM",
                            obs = filho.obs.replace("-", "\n"),
                            idFunFk = idUsu
                        )
                    )
                    i++
                }

                listaItens.add(
                    ItemJson(
                        matMov = itemAtual.idMat.toString(),
                        descriMov = itemAtual.descri,
                        quaMov = itemAtual.qtd,
                        valMov = itemAtual.valor,
                        classeMov = itemAtual.classe ?: "NM",
                        obs = itemAtual.obs.replace("-", "\n"),
                        idFunFk = idUsu,
                        subitens = subitens
                    )
                )
            } else {
                // Item sem subitens
                listaItens.add(
                    ItemJson(
                        matMov = itemAtual.idMat.toString(),
                        descriMov = itemAtual.descri,
                        quaMov = itemAtual.qtd,
                        valMov = itemAtual.valor,
                        classeMov = itemAtual.classe ?: "NM",
                        obs = itemAtual.obs.replace("-", "\n"),
                        idFunFk = idUsu
                    )
                )
                // Only this branch advances by one, because the grouped branch has already moved i
                // past its children.
                i++
            }
        }

        // tipo is "Mesa" or "Comanda" here. Anything but "Mesa" is sent as "Cartao" with the
        // comanda number, and nmesaCartao is null when that number is empty.
        val tipoOrc = if (tipo == "Mesa") "Mesa $mesa" else "Cartao"
        // For a Mesa order the table number appears twice: mesa "5" gives tipoOrc "Mesa 5" and
        // mesaOrc "5".
        val mesaOrc = if (tipo == "Mesa") mesa else comanda
        val nmesaCartao = if (mesaOrc.isNotEmpty()) mesaOrc else null

        val pedido = PedidoJson(
            tipoOrc = tipoOrc,
            mesaOrc = mesaOrc,
            nmesaCartao = nmesaCartao,
            itens = listaItens
        )

        return Gson().toJson(pedido)
    }

    /**
     * Deletes every stored item on a background thread, then refreshes the list and total and
     * stores "Limpou" under "acao". It is called by the clear button and after a successful send.
     */
    fun limpar() {
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            dados.limpar()

            // The refresh calls start their own threads after the delete has returned, so they
            // read the emptied table.
            runOnUiThread {
                carregarItens()
                buscaPedido()

                val sharedPref = getSharedPreferences("dadoslocais", MODE_PRIVATE)
                with(sharedPref.edit()) {
                    putString("acao","Limpou")
                    apply()
                }
            }
        }.start()

    }

    /**
     * Only the item id is passed to ObsActivity, under the "idMat" extra; obs, descri and tp are
     * unused. The edited note appears through the reload in onRestart.
     */
    fun ChamaEditarObs(id: Int, obs: String, descri: String, tp:String) {

        startActivity(Intent(this, ObsActivity::class.java).putExtra("idMat", id))

    }
    //Excluir itens
    fun excluirItem(id: Int, idpai: Int) {
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            if (idpai > 0) {
                dados.excluiritemByIdPai(idpai)
            } else {
                dados.excluiritem(id)
            }
            // The list and total are read again on the same thread after the delete, so the screen
            // matches what is stored.
            val lista = dados.getAll()

            val total = dados.getTotal()
            runOnUiThread {
                itens.clear()
                itens.addAll(lista)
                adapter.notifyDataSetChanged()
                // Formatted with two decimals in the default locale, e.g. 12.5 becomes "12.50" or
                // "12,50".
                txtot.text = "Total: R$ " + "%.2f".format(total)
            }
        }.start()

    }

    //Atualização Qtd No banco
    fun atuQtdItem(id: Int, qtd: Double, opcao: String ) {
        var qtdAt = qtd
        if (opcao == "+") {
            qtdAt = qtd + 1
        } else {
            qtdAt = qtd - 1
        }
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            dados.upQtd(id,qtdAt)

            val lista = dados.getAll()

            val total = dados.getTotal()
            runOnUiThread {
                itens.clear()
                itens.addAll(lista)
                adapter.notifyDataSetChanged()
                txtot.text = "Total: R$ " + "%.2f".format(total)
            }
        }.start()
    }

    /**
     * Refreshes only the total label; carregarItens loads the list separately.
     */
    private fun buscaPedido() {
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            val total = dados.getTotal()
            runOnUiThread {
                txtot.text = "Total: R$ " + "%.2f".format(total)
            }
        }.start()
    }

    private fun carregarItens() {
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            val lista = dados.getAll()

            runOnUiThread {
                itens.clear()
                itens.addAll(lista)
                adapter.notifyDataSetChanged()
            }
        }.start()
    }

    /**
     * Called by PedidoTask on success, with msg shown as the order number. enviado stays "S"
     * because the activity is finishing.
     */
    override fun onResult(msg: String) {
        Toast.makeText(this,"Pedido No.: "+msg+" Enviado Com sucesso!", Toast.LENGTH_SHORT).show()
        limpar()
        finish()
    }

    /**
     * Clears enviado so the send button works again, then shows the task's message.
     */
    override fun onFalha(messagem: String) {
        enviado = ""
        Toast.makeText(this,messagem, Toast.LENGTH_SHORT).show()

    }

    /**
     * Holds the activity's list by reference and turns each button tap into one operation code
     * plus the item's fields.
     */
    class ConfAdapter(
        private val itens: List<Item>,
        private val onItemClickListener: ((id:Int,qtd:Double, opcao:String, obs:String, tp:String,descri: String,idpai:Int) -> Unit)? = null
    ) : RecyclerView.Adapter<ConfAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Views are looked up and listeners set again on every bind, so a recycled row always
             * reports the item currently bound to it.
             */
            fun bind(item: Item) {
                val tvdescri: TextView = itemView.findViewById(R.id.txDescriConf)
                val tvqtd: TextView = itemView.findViewById(R.id.txQtdConf)
                val tvobs: TextView = itemView.findViewById(R.id.txObsConf)
                val imgMais: ImageView = itemView.findViewById(R.id.imMaisConf)
                val imgMenos: ImageView = itemView.findViewById(R.id.imMenosConf)
                val imgExcluir: ImageView = itemView.findViewById(R.id.imExcluirConf)
                val imEditar: ImageView = itemView.findViewById(R.id.imEditarConf)

                tvdescri.text = item.descri
                tvobs.text = item.obs
                // Double quantities print with a decimal, e.g. "Qtd:2.0   R$ 10.00".
                tvqtd.text = "Qtd:" + item.qtd + "   R$ " + "%.2f".format(item.valor)




                imgMenos.setOnClickListener {
                    onItemClickListener?.invoke(item.id,item.qtd,"-",item.obs,item.tipo,item.descri,item.idPai)
                }

                imgMais.setOnClickListener {
                    onItemClickListener?.invoke(item.id,item.qtd,"+",item.obs,item.tipo,item.descri,item.idPai)
                }

                imgExcluir.setOnClickListener{
                    onItemClickListener?.invoke(item.id,item.qtd,"E",item.obs,item.tipo,item.descri,item.idPai)
                }

                imEditar.setOnClickListener{

                    onItemClickListener?.invoke(item.id,item.qtd,"O",item.obs,item.tipo,item.descri,item.idPai)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_conferir, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(itens[position])
        }

        override fun getItemCount(): Int = itens.size
    }


}
