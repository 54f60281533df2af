/*
 * Defines the Room database that holds the locModel table and hands out a single DaoAccess bound
 * to it. createOpenHelper builds the SQLite helper; its delegate, at version 1, creates, drops and
 * validates the schema. On open, the delegate stores the database and starts change tracking
 * before the registered callbacks run. clearAllTables empties the table and compacts the file, and
 * daoAccess creates the DAO on first use and reuses it afterwards.
 */
package in.welmevia.brotherapp.Dao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class RoomDb_Impl extends RoomDb {
  /**
   * volatile lets a thread that reads the field without the lock in daoAccess see a DAO that
   * another thread wrote under the lock.
   */
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // An AUTOINCREMENT NOT NULL key is what lets the DAO's insert with NULL in place of 0
        // receive a newly assigned id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `locModel` (`id_loc` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lattitude` REAL, `longitude` REAL, `tsc_id` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for this id even if table creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"52a631b98eed2af90077454d03d66ee7\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `locModel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and invalidation tracking is set up before the user callbacks
        // run, so those callbacks see a database that is ready to use.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected shape has id_loc as the only NOT NULL column and as key position 1; the
        // other three columns are nullable, and 0 marks them as not part of the key.
        final HashMap<String, TableInfo.Column> _columnsLocModel = new HashMap<String, TableInfo.Column>(4);
        _columnsLocModel.put("id_loc", new TableInfo.Column("id_loc", "INTEGER", true, 1));
        _columnsLocModel.put("lattitude", new TableInfo.Column("lattitude", "REAL", false, 0));
        _columnsLocModel.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsLocModel.put("tsc_id", new TableInfo.Column("tsc_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocModel = new TableInfo("locModel", _columnsLocModel, _foreignKeysLocModel, _indicesLocModel);
        final TableInfo _existingLocModel = TableInfo.read(_db, "locModel");
        // A mismatch stops the open with both shapes in the message, rather than letting the app
        // run against a different table layout.
        if (! _infoLocModel.equals(_existingLocModel)) {
          throw new IllegalStateException("Migration didn't properly handle locModel(in.welmevia.brotherapp.Dao.LocModel).\n"
                  + " Expected:\n" + _infoLocModel + "\n"
                  + " Found:\n" + _existingLocModel);
        }
      }
    }, "52a631b98eed2af90077454d03d66ee7", "8505e982a5c897be977572c714edea0c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only locModel is tracked, so observers are notified only about writes to that table.
    return new InvalidationTracker(this, "locModel");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `locModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, and VACUUM only runs when no outer
      // transaction is still open, since SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess daoAccess() {
    // The first check skips the lock once the DAO exists; the second check, inside the lock, stops
    // two threads that both saw null from creating two instances.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}
