/*
 * Stores and lists Grupo rows, each made of an id and a descri, in a Room database. insert and
 * limpar each run in their own transaction, which rolls back if the statement throws.
 * getAllRegistro maps every row to a Grupo sorted by descri. The insert adapter, the shared delete
 * statement and the query all use the single database handle given to the constructor.
 */
package com.zenrovel.agillegarcon.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GrupoDao_Impl implements GrupoDao {
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and its binding logic for every call to insert.
   */
  private final EntityInsertionAdapter<Grupo> __insertionAdapterOfGrupo;

  /**
   * Reusable delete statement. It must be released after each acquire so that later calls can take
   * it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfLimpar;

  public GrupoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGrupo = new EntityInsertionAdapter<Grupo>(__db) {
      @Override
      protected String createQuery() {
        // Unlike Combo, the id is bound as given, so 0 is stored literally. A second Grupo with
        // the same id replaces the first, as GrupoDao declares.
        return "INSERT OR REPLACE INTO `Grupo` (`id`,`descri`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Grupo value) {
        stmt.bindLong(1, value.getId());
        // A null descri is stored as SQL NULL because bindString does not accept null.
        if (value.getDescri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescri());
        }
      }
    };
    this.__preparedStmtOfLimpar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Grupo ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Grupo grupo) {
    __db.assertNotSuspendingTransaction();
    // The row is committed only if the adapter returns normally. An exception skips
    // setTransactionSuccessful, and endTransaction then rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGrupo.insert(grupo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void limpar() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the pooled statement
    // is returned on every path, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfLimpar.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfLimpar.release(_stmt);
    }
  }

  @Override
  public List<Grupo> getAllRegistro() {
    // The query has no bind arguments, so it is acquired with size 0. Rows with a NULL descri sort
    // before all others under SQLite's ascending order.
    final String _sql = "select * from Grupo order by descri";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDescri = CursorUtil.getColumnIndexOrThrow(_cursor, "descri");
      final List<Grupo> _result = new ArrayList<Grupo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Grupo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpDescri;
        // A NULL descri becomes null in the Grupo rather than an empty string.
        if (_cursor.isNull(_cursorIndexOfDescri)) {
          _tmpDescri = null;
        } else {
          _tmpDescri = _cursor.getString(_cursorIndexOfDescri);
        }
        _item = new Grupo(_tmpId,_tmpDescri);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because id and descri are read as int and String, which need no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
