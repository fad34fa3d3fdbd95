/*
 * Stores and reads Combo rows in a Room database through one insert, one delete-all and four
 * select queries. Writes go through a reusable insertion adapter or a shared delete statement,
 * each wrapped in its own transaction that commits only when the statement succeeds. Reads bind a
 * single int argument and run the query on the calling thread. They map each cursor row to a
 * Combo, an Integer or a ComboOrdem, then close the cursor and return the query object to Room's
 * pool in a finally block. All methods share the one database handle passed to the constructor.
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
public final class ComboDao_Impl implements ComboDao {
  /**
   * Database handle that every method runs its statements and transactions against.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and its binding logic; every call to insert goes through it.
   */
  private final EntityInsertionAdapter<Combo> __insertionAdapterOfCombo;

  /**
   * Reusable delete statement. Each acquire must be paired with a release so later calls can reuse
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfLimpar;

  public ComboDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCombo = new EntityInsertionAdapter<Combo>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a Combo with id 0 is inserted without an explicit
        // key value, while any other id is stored as given. With OR ABORT, a row that breaks a
        // constraint fails the statement with an exception instead of replacing an existing row.
        return "INSERT OR ABORT INTO `Combo` (`id`,`idMat`,`dscombo`,`instrucao`,`obrigatorio`,`preco`,`max`,`min`,`maxItem`,`ordem`,`idCombo`,`idItem`,`descri`,`img`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Combo value) {
        // Parameter indexes follow the column list in createQuery. Reordering one side without the
        // other stores values in the wrong columns without any error.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getIdMat());
        // Nullable strings go through bindNull because bindString does not accept null. Numeric
        // getters are bound directly without a null check.
        if (value.getDscombo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDscombo());
        }
        if (value.getInstrucao() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInstrucao());
        }
        if (value.getObrigatorio() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getObrigatorio());
        }
        stmt.bindDouble(6, value.getPreco());
        stmt.bindLong(7, value.getMax());
        stmt.bindLong(8, value.getMin());
        stmt.bindLong(9, value.getMaxItem());
        stmt.bindLong(10, value.getOrdem());
        stmt.bindLong(11, value.getIdCombo());
        stmt.bindLong(12, value.getIdItem());
        if (value.getDescri() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDescri());
        }
        if (value.getImg() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImg());
        }
      }
    };
    this.__preparedStmtOfLimpar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Combo ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Combo combo) {
    // Room's guard that throws if this blocking call is made inside a suspending transaction
    // opened elsewhere.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCombo.insert(combo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void limpar() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins, so the outer finally returns it to
    // the pool even if beginning the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfLimpar.acquire();
    try {
      __db.beginTransaction();
      try {
        // Deletes every Combo row. On an empty table it affects 0 rows and still commits, and the
        // affected-row count is discarded.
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
  public List<Combo> getByidMat(int id) {
    // Returns all columns of the rows whose idMat equals the argument, in no declared order.
    final String _sql = "select * from Combo where idMat = ?";
    // Pooled query object sized for one bind argument. It must be released, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread with no cancellation signal, and false means the cursor
    // is not copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, because select * returns
      // columns in table order. A missing column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdMat = CursorUtil.getColumnIndexOrThrow(_cursor, "idMat");
      final int _cursorIndexOfDscombo = CursorUtil.getColumnIndexOrThrow(_cursor, "dscombo");
      final int _cursorIndexOfInstrucao = CursorUtil.getColumnIndexOrThrow(_cursor, "instrucao");
      final int _cursorIndexOfObrigatorio = CursorUtil.getColumnIndexOrThrow(_cursor, "obrigatorio");
      final int _cursorIndexOfPreco = CursorUtil.getColumnIndexOrThrow(_cursor, "preco");
      final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "max");
      final int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "min");
      final int _cursorIndexOfMaxItem = CursorUtil.getColumnIndexOrThrow(_cursor, "maxItem");
      final int _cursorIndexOfOrdem = CursorUtil.getColumnIndexOrThrow(_cursor, "ordem");
      final int _cursorIndexOfIdCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "idCombo");
      final int _cursorIndexOfIdItem = CursorUtil.getColumnIndexOrThrow(_cursor, "idItem");
      final int _cursorIndexOfDescri = CursorUtil.getColumnIndexOrThrow(_cursor, "descri");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      // getCount only presizes the list. An idMat with no rows yields an empty list, not null.
      final List<Combo> _result = new ArrayList<Combo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Combo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpIdMat;
        _tmpIdMat = _cursor.getInt(_cursorIndexOfIdMat);
        final String _tmpDscombo;
        // String columns are checked with isNull so that a SQL NULL becomes a Java null. Numeric
        // columns are read directly without that check.
        if (_cursor.isNull(_cursorIndexOfDscombo)) {
          _tmpDscombo = null;
        } else {
          _tmpDscombo = _cursor.getString(_cursorIndexOfDscombo);
        }
        final String _tmpInstrucao;
        if (_cursor.isNull(_cursorIndexOfInstrucao)) {
          _tmpInstrucao = null;
        } else {
          _tmpInstrucao = _cursor.getString(_cursorIndexOfInstrucao);
        }
        final String _tmpObrigatorio;
        if (_cursor.isNull(_cursorIndexOfObrigatorio)) {
          _tmpObrigatorio = null;
        } else {
          _tmpObrigatorio = _cursor.getString(_cursorIndexOfObrigatorio);
        }
        final double _tmpPreco;
        _tmpPreco = _cursor.getDouble(_cursorIndexOfPreco);
        final int _tmpMax;
        _tmpMax = _cursor.getInt(_cursorIndexOfMax);
        final int _tmpMin;
        _tmpMin = _cursor.getInt(_cursorIndexOfMin);
        final int _tmpMaxItem;
        _tmpMaxItem = _cursor.getInt(_cursorIndexOfMaxItem);
        final int _tmpOrdem;
        _tmpOrdem = _cursor.getInt(_cursorIndexOfOrdem);
        final int _tmpIdCombo;
        _tmpIdCombo = _cursor.getInt(_cursorIndexOfIdCombo);
        final int _tmpIdItem;
        _tmpIdItem = _cursor.getInt(_cursorIndexOfIdItem);
        final String _tmpDescri;
        if (_cursor.isNull(_cursorIndexOfDescri)) {
          _tmpDescri = null;
        } else {
          _tmpDescri = _cursor.getString(_cursorIndexOfDescri);
        }
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        // The constructor arguments follow the same column order as the insert statement.
        _item = new Combo(_tmpId,_tmpIdMat,_tmpDscombo,_tmpInstrucao,_tmpObrigatorio,_tmpPreco,_tmpMax,_tmpMin,_tmpMaxItem,_tmpOrdem,_tmpIdCombo,_tmpIdItem,_tmpDescri,_tmpImg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement here keeps both from leaking if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getIdComboByidMat(int id) {
    // Example: rows for idMat 4 with idCombo values 5, 3 and 5 give [3, 5]. distinct drops the
    // repeat and order by sorts ascending.
    final String _sql = "select distinct idCombo from Combo where idMat = ? order by idCombo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL idCombo becomes a null Integer element instead of being skipped, so callers that
        // unbox the list must handle it.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ComboOrdem> getOrdem(int id) {
    // distinct applies to the (ordem, idCombo) pair, so an idCombo with two different ordem values
    // appears twice. Example: pairs (2,5), (2,5) and (1,7) give [(1,7), (2,5)], sorted by ordem
    // and then idCombo.
    final String _sql = "select distinct ordem,  idCombo from Combo where idMat = ? order by ordem , idCombo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<ComboOrdem> _result = new ArrayList<ComboOrdem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ComboOrdem _item;
        final int _tmpOrdem;
        // Columns are read by position, 0 for ordem and 1 for idCombo, matching the order of the
        // select list.
        _tmpOrdem = _cursor.getInt(0);
        final int _tmpIdCombo;
        _tmpIdCombo = _cursor.getInt(1);
        _item = new ComboOrdem(_tmpOrdem,_tmpIdCombo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Combo> getByidCombo(int id) {
    // Same row mapping as getByidMat, but filtered by idCombo, so one call can return rows with
    // several different idMat values.
    final String _sql = "select * from Combo where idCombo = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdMat = CursorUtil.getColumnIndexOrThrow(_cursor, "idMat");
      final int _cursorIndexOfDscombo = CursorUtil.getColumnIndexOrThrow(_cursor, "dscombo");
      final int _cursorIndexOfInstrucao = CursorUtil.getColumnIndexOrThrow(_cursor, "instrucao");
      final int _cursorIndexOfObrigatorio = CursorUtil.getColumnIndexOrThrow(_cursor, "obrigatorio");
      final int _cursorIndexOfPreco = CursorUtil.getColumnIndexOrThrow(_cursor, "preco");
      final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "max");
      final int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "min");
      final int _cursorIndexOfMaxItem = CursorUtil.getColumnIndexOrThrow(_cursor, "maxItem");
      final int _cursorIndexOfOrdem = CursorUtil.getColumnIndexOrThrow(_cursor, "ordem");
      final int _cursorIndexOfIdCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "idCombo");
      final int _cursorIndexOfIdItem = CursorUtil.getColumnIndexOrThrow(_cursor, "idItem");
      final int _cursorIndexOfDescri = CursorUtil.getColumnIndexOrThrow(_cursor, "descri");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final List<Combo> _result = new ArrayList<Combo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Combo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpIdMat;
        _tmpIdMat = _cursor.getInt(_cursorIndexOfIdMat);
        final String _tmpDscombo;
        if (_cursor.isNull(_cursorIndexOfDscombo)) {
          _tmpDscombo = null;
        } else {
          _tmpDscombo = _cursor.getString(_cursorIndexOfDscombo);
        }
        final String _tmpInstrucao;
        if (_cursor.isNull(_cursorIndexOfInstrucao)) {
          _tmpInstrucao = null;
        } else {
          _tmpInstrucao = _cursor.getString(_cursorIndexOfInstrucao);
        }
        final String _tmpObrigatorio;
        if (_cursor.isNull(_cursorIndexOfObrigatorio)) {
          _tmpObrigatorio = null;
        } else {
          _tmpObrigatorio = _cursor.getString(_cursorIndexOfObrigatorio);
        }
        final double _tmpPreco;
        _tmpPreco = _cursor.getDouble(_cursorIndexOfPreco);
        final int _tmpMax;
        _tmpMax = _cursor.getInt(_cursorIndexOfMax);
        final int _tmpMin;
        _tmpMin = _cursor.getInt(_cursorIndexOfMin);
        final int _tmpMaxItem;
        _tmpMaxItem = _cursor.getInt(_cursorIndexOfMaxItem);
        final int _tmpOrdem;
        _tmpOrdem = _cursor.getInt(_cursorIndexOfOrdem);
        final int _tmpIdCombo;
        _tmpIdCombo = _cursor.getInt(_cursorIndexOfIdCombo);
        final int _tmpIdItem;
        _tmpIdItem = _cursor.getInt(_cursorIndexOfIdItem);
        final String _tmpDescri;
        if (_cursor.isNull(_cursorIndexOfDescri)) {
          _tmpDescri = null;
        } else {
          _tmpDescri = _cursor.getString(_cursorIndexOfDescri);
        }
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        _item = new Combo(_tmpId,_tmpIdMat,_tmpDscombo,_tmpInstrucao,_tmpObrigatorio,_tmpPreco,_tmpMax,_tmpMin,_tmpMaxItem,_tmpOrdem,_tmpIdCombo,_tmpIdItem,_tmpDescri,_tmpImg);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column is read as an int, double or String, so no type converters are
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
