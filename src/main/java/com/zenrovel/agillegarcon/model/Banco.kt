/*
 * Room database over six entity tables at schema version 4. It is handed out as one lazily built,
 * process-wide instance, and its abstract accessors return the DAO for each table.
 */
package com.zenrovel.agillegarcon.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Obs::class, Item::class, Combo::class, Grupo::class, ProdutoDb::class, Parametro::class], version = 4
)
abstract class Banco : RoomDatabase() {

    abstract fun obsDao(): ObsDao
    abstract fun itemDao(): ItemDao
    abstract fun comboDao(): ComboDao
    abstract fun grupoDao(): GrupoDao
    abstract fun produtoDbDao(): ProdutoDbDao
    abstract fun parametroDao(): ParametroDao


    companion object {

        @Volatile
        private var INSTACIA: Banco? = null
        fun getDatabase(context: Context): Banco{

            if (INSTACIA == null) {
                synchronized(this) {
                    // Second check inside the lock: a thread that waited while another built the
                    // instance returns that one instead of building a second.
                    if (INSTACIA != null) return INSTACIA!!
                    // Uses the application context so the singleton does not hold an activity; on
                    // a version change with no migration, Room drops and recreates the tables,
                    // losing stored rows.
                    INSTACIA = Room.databaseBuilder(
                        context.applicationContext,
                        Banco::class.java,
                        "DbElmemexGarcon"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                }
            }
            return INSTACIA!!

        }
    }

}
