/*
 * Opens the Banco database once at startup; activities then reach it through application.
 */
package com.zenrovel.agillegarcon

import android.app.Application
import com.zenrovel.agillegarcon.model.Banco

class AppIni : Application(){

    lateinit var db : Banco
    override fun onCreate() {
        super.onCreate()

        this.db = Banco.getDatabase(this)
    }
}
