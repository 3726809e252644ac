/*
 * Concrete database behind SNTDatabase for schema version 5. createOpenHelper sets up a
 * RoomOpenHelper delegate that creates both tables on a fresh install, drops them when a
 * destructive rebuild is needed, checks the tables after migrations, and publishes the opened
 * connection. The invalidation tracker watches the same two tables. Each DAO accessor lazily
 * creates one DAO per database object and gives it this database.
 */
package com.calvitia.andoind.scan_n_track.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SNTDatabase_Impl extends SNTDatabase {
  /**
   * volatile lets the unlocked first check in qrDataDao see an instance that another thread has
   * fully built.
   */
  private volatile QRDataDao _qRDataDao;

  private volatile UsedQRCodeDao _usedQRCodeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 5 must equal the newest migration target in SNTDatabase. An older database with no
    // migration chain to 5 is rebuilt through dropAllTables and then createAllTables, because of
    // the destructive fallback.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and nullability here must match what validateMigration expects and
        // what the migrations in SNTDatabase produce, so a fresh install and an upgraded database
        // end up with the same schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QRData` (`pkId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `sntId` TEXT, `qrMessage` TEXT, `lattitude` TEXT, `longitude` TEXT, `fieldType` INTEGER, `skipScanningCompletionScreen` INTEGER, `formTitle` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UsedQRCode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keeps a single row, id 42, holding the identity hash. RoomOpenHelper
        // compares it on each open with the hash passed at the end of this call, so the two
        // strings must stay identical.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"04f114978a12374bfd3f935ce599b076\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped here; the destructive fallback calls this before
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `QRData`");
        _db.execSQL("DROP TABLE IF EXISTS `UsedQRCode`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered on the builder, so the loop is
        // guarded.
        if (SNTDatabase_Impl.this.mCallbacks != null) {
          int _size = SNTDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            SNTDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection and the invalidation tracker are set up before user callbacks run, so a
        // callback can already query and observe tables.
        SNTDatabase_Impl.this.mDatabase = _db;
        SNTDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (SNTDatabase_Impl.this.mCallbacks != null) {
          int _size = SNTDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            SNTDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 9 matches the nine QRData columns. Each Column gives the name, the type, a NOT
        // NULL flag and the primary-key position. So pkId is a non-null key at position 1, and
        // every other column is nullable.
        final HashMap<String, TableInfo.Column> _columnsQRData = new HashMap<String, TableInfo.Column>(9);
        _columnsQRData.put("pkId", new TableInfo.Column("pkId", "INTEGER", true, 1));
        _columnsQRData.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsQRData.put("sntId", new TableInfo.Column("sntId", "TEXT", false, 0));
        _columnsQRData.put("qrMessage", new TableInfo.Column("qrMessage", "TEXT", false, 0));
        _columnsQRData.put("lattitude", new TableInfo.Column("lattitude", "TEXT", false, 0));
        _columnsQRData.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsQRData.put("fieldType", new TableInfo.Column("fieldType", "INTEGER", false, 0));
        _columnsQRData.put("skipScanningCompletionScreen", new TableInfo.Column("skipScanningCompletionScreen", "INTEGER", false, 0));
        _columnsQRData.put("formTitle", new TableInfo.Column("formTitle", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQRData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQRData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQRData = new TableInfo("QRData", _columnsQRData, _foreignKeysQRData, _indicesQRData);
        final TableInfo _existingQRData = TableInfo.read(_db, "QRData");
        // TableInfo equality covers columns, foreign keys and indices. Any difference aborts
        // opening, and the message shows the expected and the found schema.
        if (! _infoQRData.equals(_existingQRData)) {
          throw new IllegalStateException("Migration didn't properly handle QRData(com.calvitia.andoind.scan_n_track.db.QRData).\n"
                  + " Expected:\n" + _infoQRData + "\n"
                  + " Found:\n" + _existingQRData);
        }
        // Example: MIGRATION_4_5 recreates UsedQRCode with id INTEGER NOT NULL as primary key and
        // code TEXT, matching these two entries. The version-4 layout, with a NOT NULL text
        // primary key on code, would fail this check.
        final HashMap<String, TableInfo.Column> _columnsUsedQRCode = new HashMap<String, TableInfo.Column>(2);
        _columnsUsedQRCode.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUsedQRCode.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsedQRCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsedQRCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsedQRCode = new TableInfo("UsedQRCode", _columnsUsedQRCode, _foreignKeysUsedQRCode, _indicesUsedQRCode);
        final TableInfo _existingUsedQRCode = TableInfo.read(_db, "UsedQRCode");
        if (! _infoUsedQRCode.equals(_existingUsedQRCode)) {
          throw new IllegalStateException("Migration didn't properly handle UsedQRCode(com.calvitia.andoind.scan_n_track.db.UsedQRCode).\n"
                  + " Expected:\n" + _infoUsedQRCode + "\n"
                  + " Found:\n" + _existingUsedQRCode);
        }
      }
    }, "04f114978a12374bfd3f935ce599b076");
    // The file name comes from the builder configuration, and the helper factory chosen there
    // opens the file with the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are told about changes to these two tables only. A new entity table needs adding
    // here as well as to the create, drop and validate steps.
    return new InvalidationTracker(this, "QRData","UsedQRCode");
  }

  @Override
  public QRDataDao qrDataDao() {
    // Fast path without locking. The check is repeated inside the lock, so two threads racing past
    // a null still create only one QRDataDaoImpl.
    if (_qRDataDao != null) {
      return _qRDataDao;
    } else {
      synchronized(this) {
        if(_qRDataDao == null) {
          _qRDataDao = new QRDataDaoImpl(this);
        }
        return _qRDataDao;
      }
    }
  }

  @Override
  public UsedQRCodeDao usedQrCodeDao() {
    // Same double-checked creation as qrDataDao, guarded by the same lock on this database object.
    if (_usedQRCodeDao != null) {
      return _usedQRCodeDao;
    } else {
      synchronized(this) {
        if(_usedQRCodeDao == null) {
          _usedQRCodeDao = new UsedQRCodeDaoImpl(this);
        }
        return _usedQRCodeDao;
      }
    }
  }
}
