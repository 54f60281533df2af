/*
 * Stores, updates, deletes and reads LocModel rows in the locModel table of a Room database. The
 * constructor builds one reusable statement adapter for each kind of write. Each adapter pairs a
 * SQL string with a bind method that copies LocModel getters into numbered placeholders. Each
 * write method runs its adapter inside a transaction on the shared RoomDatabase, and getAll maps
 * each cursor row back into a new LocModel.
 */
package in.welmevia.brotherapp.Dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DaoAccess_Impl implements DaoAccess {
  private final RoomDatabase __db;

  /**
   * One insert adapter serves both the single and the list insert methods, so a change to the
   * insert SQL or binding affects both.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLocModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocModel;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLocs;

  public DaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocModel = new EntityInsertionAdapter<LocModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id_loc of 0 as NULL, so SQLite picks the next key: a new LocModel
        // with id 0 gets a fresh id, while id 5 is inserted as 5 and aborts if row 5 already
        // exists.
        return "INSERT OR ABORT INTO `locModel`(`id_loc`,`lattitude`,`longitude`,`tsc_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final LocModel value) {
        stmt.bindLong(1, value.getId_loc());
        // A null Double is bound as SQL NULL instead of being unboxed, since unboxing null would
        // throw a NullPointerException.
        if (value.getLattitude() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getLattitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLongitude());
        }
        if (value.getTsc_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTsc_id());
        }
      }
    };
    this.__deletionAdapterOfLocModel = new EntityDeletionOrUpdateAdapter<LocModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `locModel` WHERE `id_loc` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final LocModel value) {
        // Only the key is bound, so a row is deleted by id_loc alone and the other field values of
        // the passed object are ignored.
        stmt.bindLong(1, value.getId_loc());
      }
    };
    this.__updateAdapterOfLocModel = new EntityDeletionOrUpdateAdapter<LocModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `locModel` SET `id_loc` = ?,`lattitude` = ?,`longitude` = ?,`tsc_id` = ? WHERE `id_loc` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final LocModel value) {
        stmt.bindLong(1, value.getId_loc());
        if (value.getLattitude() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getLattitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLongitude());
        }
        if (value.getTsc_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTsc_id());
        }
        // Placeholder 5 is the WHERE key and gets the same id as placeholder 1, so the row is
        // matched and rewritten under its own id.
        stmt.bindLong(5, value.getId_loc());
      }
    };
    this.__preparedStmtOfDeleteAllLocs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row in the table.
        final String _query = "DELETE from locModel";
        return _query;
      }
    };
  }

  @Override
  public void insertOnlySingleLoc(LocModel loc) {
    // endTransaction commits only if setTransactionSuccessful ran first; if the insert throws, the
    // finally block ends the transaction without it and the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocModel.insert(loc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultipleLocs(ArrayList<LocModel> locs) {
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so one failing row undoes every row already
      // inserted by this call.
      __insertionAdapterOfLocModel.insert(locs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLoc(LocModel loc) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocModel.handle(loc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLoc(LocModel loc) {
    __db.beginTransaction();
    try {
      __updateAdapterOfLocModel.handle(loc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllLocs() {
    // The shared statement is taken before the transaction and handed back in finally after it
    // ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLocs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLocs.release(_stmt);
    }
  }

  @Override
  public List<LocModel> getAll() {
    final String _sql = "SELECT * FROM locModel";
    // The second argument is 0 because this query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; getColumnIndexOrThrow throws if the
      // table lacks any of these columns.
      final int _cursorIndexOfIdLoc = _cursor.getColumnIndexOrThrow("id_loc");
      final int _cursorIndexOfLattitude = _cursor.getColumnIndexOrThrow("lattitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfTscId = _cursor.getColumnIndexOrThrow("tsc_id");
      // The list is sized to the row count, and an empty table gives an empty list, not null.
      final List<LocModel> _result = new ArrayList<LocModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocModel _item;
        _item = new LocModel();
        final int _tmpId_loc;
        // id_loc is NOT NULL in the schema, so it is read with getInt without a null check.
        _tmpId_loc = _cursor.getInt(_cursorIndexOfIdLoc);
        _item.setId_loc(_tmpId_loc);
        final Double _tmpLattitude;
        if (_cursor.isNull(_cursorIndexOfLattitude)) {
          _tmpLattitude = null;
        } else {
          _tmpLattitude = _cursor.getDouble(_cursorIndexOfLattitude);
        }
        _item.setLattitude(_tmpLattitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final String _tmpTsc_id;
        // getString yields null for a NULL column, so tsc_id needs no isNull check.
        _tmpTsc_id = _cursor.getString(_cursorIndexOfTscId);
        _item.setTsc_id(_tmpTsc_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object in finally frees both even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
