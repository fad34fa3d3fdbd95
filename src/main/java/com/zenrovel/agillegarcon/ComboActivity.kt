/*
 * Walks the user through a combo's groups of options one group at a time, then saves the base item
 * and the chosen options as order items. onCreate reads the base item from the intent, takes a new
 * parent id from shared preferences and starts carregarIdCombo, which loads the group list in the
 * background and then the first group's options through GetItensCombo. Taps on the adapter's plus
 * and minus icons come back through a callback that checks group and item limits before atuQtdItem
 * changes the quantity. Each confirm press checks the group minimum, keeps the selected options
 * and moves on with proximoCombo; after the last group, adicionarCombo writes everything to the
 * database and closes the screen.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.agillegarcon.model.ComboOrdem
import com.zenrovel.agillegarcon.model.Item
import com.zenrovel.agillegarcon.model.Pizza

class ComboActivity : AppCompatActivity() {


    private lateinit var adapter : ComboAdapter
    private lateinit var rv : RecyclerView
    private lateinit var txdesc : TextView
    private lateinit var txinst : TextView
    private lateinit var txobri : TextView
    private lateinit var btconf : Button
    private lateinit var btexit : Button

    /**
     * Groups in the order getOrdem returns them; proximoCombo walks this list by position.
     */
    private  val  combos = mutableListOf<ComboOrdem>()
    /**
     * Options of the current group; the adapter holds this same list, so clearing and refilling it
     * here changes what is shown.
     */
    private val itensCb = mutableListOf<Pizza>()

    /**
     * Starts with the base item, and each confirmed group appends its options whose quantity is
     * above zero.
     */
    private var itensEscolhidos = mutableListOf<Pizza>()
    private var vmax: Int = 0
    private var vmin: Int = 0
    /**
     * Units picked so far in the current group, compared with vmax and vmin and reset to 0
     * whenever a group is loaded.
     */
    private var vqtdUsado: Int = 0
    private var vobrigatorio = "N"
    /**
     * 0 means either no group has been loaded yet or no group is left.
     */
    private var idcombo = 0
    private var tipo: String = "C"
    private var classe = "CB"
    private var idpai : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_combo)


        txdesc = findViewById(R.id.txDsCombo)
        txinst = findViewById(R.id.txInstCombo)
        txobri = findViewById(R.id.txObrigCombo)
        btconf = findViewById(R.id.btComboConfirmar)
        btexit = findViewById(R.id.btSairCombo)

        // getIntExtra and getDoubleExtra return a default instead of null, so these throw only
        // when there is no intent; the string extras also throw when the key is missing.
        val idMat = intent?.getIntExtra("idMat", 0)
            ?: throw IllegalStateException("Id Material não encontrado!")

        val descri = intent?.getStringExtra("descri")
            ?: throw IllegalStateException("Descricao Material não encontrado!")

        val valor = intent?.getDoubleExtra("valor", 0.0)
            ?: throw IllegalStateException("valor Material não encontrado!")

        tipo = intent?.getStringExtra("tipo")
            ?: throw IllegalStateException("Classe Material não encontrado!")

        classe = intent?.getStringExtra("classe")
            ?: throw IllegalStateException("Classe Material não encontrado!")

        // Increments the stored idPizza counter so every opening of this screen gets its own
        // parent id; for example, a stored 4 gives idpai 5 and stores 5.
        val sharedPref = getSharedPreferences("dadoslocais", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        idpai = sharedPref.getInt("idPizza", 0)
        idpai = idpai + 1
        editor.putInt("idPizza", idpai)
        editor.apply()

        itensEscolhidos.clear()
        // The base item always goes in first, with quantity 1 and no item limit.
        itensEscolhidos.add(Pizza(idMat, descri, 1.0, valor, tipo, classe,0))

        // The group limit is checked before the item limit: with vmax 3 and vqtdUsado 3, a plus
        // tap only shows a toast. A maxitem of 0 means no item limit, and minus taps always reach
        // atuQtdItem.
        adapter = ComboAdapter(itensCb) {  id, qtd, opcao,posicao , maxitem ->
            if (vqtdUsado >= vmax && opcao == "+") {
                // Se o limite total de itens já foi atingido, não permite mais adicionar
                Toast.makeText(this, "Limide de  " + vmax + " utilizado neste grupo", Toast.LENGTH_SHORT)
                    .show()
            } else if (qtd >= maxitem && opcao == "+" && maxitem>0) {
                // Se o limite deste item já foi atingido, não permite mais adicionar
                Toast.makeText(this, "Limide de  " + maxitem + " para este item", Toast.LENGTH_SHORT)
                    .show()
            } else {
                atuQtdItem(posicao, opcao)
            }
        }
        rv = findViewById(R.id.rvCombo)
        rv.layoutManager = GridLayoutManager(this, 1)
        rv.adapter = adapter

        btconf.setOnClickListener {

            // Validar o mínimo do grupo atual antes de avançar
            if (idcombo > 0 && vqtdUsado < vmin) {
                Toast.makeText(this, "É necessário escolher ao menos  "+vmin+" item(s)", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (idcombo > 0) {
                val pizzasSelecionadas = itensCb.filter { it.qtd > 0 }
                itensEscolhidos.addAll(pizzasSelecionadas)
            }
            // With idcombo 0, this returns the first group, or 0 when combos is empty, in which
            // case only the base item is saved.
            idcombo = proximoCombo(idcombo)

            if (idcombo != 0) {
                // Próximo grupo
                GetItensCombo(idcombo)
            } else {
                adicionarCombo(itensEscolhidos)

                // Sem mais combos, fecha contexto e chama função externa
            }
        }

        txdesc.text = descri

        // Loading runs on a background thread, so the list stays empty until the first group
        // arrives.
        carregarIdCombo(idMat)

        val btsair = findViewById<ImageView>(R.id.imSairCombo)
        btsair.setOnClickListener {
            finish()
        }

        btexit.setOnClickListener {
            finish()
        }

    }

    fun adicionarCombo(pizzas: MutableList<Pizza>) {

        // Database inserts run off the main thread; the toast and finish are posted back to it.
        Thread {
            val app = application as AppIni
            val dados = app.db.itemDao()
            pizzas.forEachIndexed { index, mat ->
                     var descri = mat.descri
                    // Index 0 is the base item; every later option is saved with a leading "--" in
                    // its description.
                    if (index > 0) {
                        descri =  "--" + descri
                    }

                // Every row gets the same idpai, which ties the options to this combo.
                dados.insert(
                        Item(
                            0,
                            mat.id,
                            descri,
                            "",
                            mat.qtd,
                            mat.valor,
                            idpai,
                            mat.classe,
                            mat.tipo,

                            )
                    )

            }
            runOnUiThread {
                Toast.makeText(this, "Combo adicionado no pedido!", Toast.LENGTH_SHORT).show()
                finish()

            }

        }.start()
    }

    /**
     * Minus at zero changes nothing, so vqtdUsado never drops below 0; for example, quantity 2
     * with minus becomes 1 and vqtdUsado goes down by one.
     */
    fun atuQtdItem(posicao : Int, opcao: String ) {
         var xqtd: Double = itensCb[posicao].qtd // valor atual

        if (opcao == "+") {
            xqtd += 1.0
            vqtdUsado += 1
        } else {
            if (xqtd > 0) {
                xqtd -= 1.0
                vqtdUsado -= 1
            }
        }

        // The element is replaced with a copy, and the full refresh rebinds rows so their click
        // listeners capture the new quantity.
        itensCb[posicao] = itensCb[posicao].copy(qtd = xqtd)
        adapter.notifyDataSetChanged()
    }

    /**
     * The first row's max, min, obrigatorio, instrucao and dscombo describe the whole group, and
     * each row becomes an option with quantity 0 that keeps its own maxItem.
     */
    private fun GetItensCombo(idCb: Int) {

        Thread {
            val app = application as AppIni
            val dados = app.db.comboDao() // interface DAO

            val lista = dados.getByidCombo(idCb)

            val combo = lista.firstOrNull()
            vmax = combo?.max ?: 0
            vmin = combo?.min ?: 0
            vobrigatorio = combo?.obrigatorio ?: "N"
            val vinst = combo?.instrucao ?: "Sem instrução"
            val vcb = combo?.dscombo ?: ""



            // A max of 0 is treated as a limit of 99.
            if (vmax == 0) {
                vmax = 99
            }

            // transformar para lista de Pizza
            val listaPizzas = lista.map { item ->
                Pizza(item.idItem, item.descri, 0.0, item.preco, tipo, classe,item.maxItem)
            }

            // The list swap and the reset of vqtdUsado happen together on the UI thread, so the
            // adapter never draws a half-filled list.
            runOnUiThread {
                itensCb.clear()
                itensCb.addAll(listaPizzas)
                adapter.notifyDataSetChanged()
                txinst.setText(vinst)
                vqtdUsado = 0
                if (vobrigatorio == "N") {
                    txobri.setText(vcb + " - Obrig: Não - Até: " + vmax)
                } else {
                    txobri.setText(vcb + " - Obrig: Sim - Até: " + vmax)
                }

            }
        }.start()
    }

    /**
     * Example with group ids [7, 9, 12]: 0 gives 7, 7 gives 9, and 12 or an id not in the list
     * gives 0.
     */
    fun proximoCombo(idComboAtual: Int): Int {
        if (idComboAtual == 0) {
            return if (combos.isNotEmpty()) combos[0].idCombo else 0
        }

        val indexAtual = combos.indexOfFirst { it.idCombo == idComboAtual }
        return if (indexAtual >= 0 && indexAtual < combos.size - 1) {
            combos[indexAtual + 1].idCombo
        } else {
            0 // não existe mais combos
        }
    }

    private fun carregarIdCombo(idmat: Int) {

        Thread {
            val app = application as AppIni
            val dados = app.db.comboDao() // interface DAO

            val lista = dados.getOrdem(idmat)

            // The list is refilled on the background thread before any UI work uses it.
            combos.clear()
            combos.addAll(lista)

            runOnUiThread {
                proximoCombo(0)
                idcombo = proximoCombo(idcombo)
                // The group id is shown here until GetItensCombo replaces it with the group's
                // instruction.
                txinst.setText(idcombo.toString())

                // When the material has no groups, idcombo stays 0 and the first confirm saves
                // only the base item.
                if (idcombo != 0) {
                    GetItensCombo(idcombo)
                }
            }
        }.start()
    }


    /**
     * The callback receives id, current quantity, "+" or "-", row position and the item limit, in
     * that order.
     */
    class ComboAdapter(
        private val combos: MutableList<Pizza>,
        private val onItemClickListener: ((Int, Double, String, Int, Int) -> Unit)? = null
    ) : RecyclerView.Adapter<ComboAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_combo, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val cb = combos[position]
            holder.bind(cb)

            // Even rows are drawn in white and odd rows in grey.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(
                    holder.itemView.context.getColor(R.color.branco)
                )
            } else {
                holder.itemView.setBackgroundColor(
                    holder.itemView.context.getColor(R.color.cinza)
                )
            }

        }

        override fun getItemCount(): Int = combos.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(cb: Pizza) {
                val tvItem = itemView.findViewById<TextView>(R.id.txDescricomboItem)
                val tvqtd = itemView.findViewById<TextView>(R.id.txQtdComboItem)
                tvItem.text = cb.descri
                // The quantity is a Double, so it shows as "Qtd:1.0"; the price uses the device's
                // default locale for its decimal separator.
                tvqtd.text = "Qtd:" + cb.qtd + "   R$ " + String.format("%.2f", cb.valor)

                val imgMais = itemView.findViewById<ImageView>(R.id.imMaisCb)
                val imgMenos = itemView.findViewById<ImageView>(R.id.imMenosCb)

                // Botão menos
                imgMenos.setOnClickListener {
                    // The position is read when the tap happens, but the quantity is the one
                    // captured at bind time, which is why atuQtdItem refreshes the rows after each
                    // change.
                    onItemClickListener?.invoke(cb.id, cb.qtd, "-",adapterPosition,cb.maxItem)
                }

                // Botão mais
                imgMais.setOnClickListener {
                    onItemClickListener?.invoke(cb.id, cb.qtd, "+",adapterPosition,cb.maxItem)
                }
            }
        }

    }
}
