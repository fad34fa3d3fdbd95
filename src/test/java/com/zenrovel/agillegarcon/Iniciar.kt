package com.zenrovel.agillegarcon

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The host's part only: Robolectric starts the manifest's launcher activity, as a device would,
 * and this prints the texts of the views the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Iniciar {
    @Test
    fun iniciar() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val classe = Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java)
        val tela = Robolectric.buildActivity(classe, intent).setup().get()
        repeat(20) { esperar { true }; Thread.sleep(100) }
        println("== ${tela.javaClass.simpleName}")
        mostrar(tela.window.decorView, "")
    }

    private fun mostrar(v: View, recuo: String) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && (v.text.isNotEmpty() || v.hint != null)) {
            println("$recuo${v.javaClass.simpleName}: ${v.text.ifEmpty { "[" + v.hint + "]" }}")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) mostrar(v.getChildAt(i), "$recuo  ")
    }
}
