/*
 * Writes ScanRecord rows to the UsedQRCode table and reads back the distinct codes in it. The
 * constructor builds Room insertion and deletion adapters. insert runs its adapter inside a
 * transaction that commits only if the adapter returns. getAllCodes reads a single column into a
 * list of strings.
 */
package com.calvitia.andoind.scan_n_track.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UsedQRCodeDaoImpl implements UsedQRCodeDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  public UsedQRCodeDaoImpl(final RoomDatabase database) {
    this.database = database;
    // The id field is bound as NULL when it is null, and the code is bound to the second
    // placeholder.
    this.insertionAdapter = new EntityInsertionAdapter<ScanRecord>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `UsedQRCode`(`id`,`code`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ScanRecord value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.id);
        }
        if (value.getCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCode());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ScanRecord>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UsedQRCode` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ScanRecord value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.id);
        }
      }
    };
  }

  @Override
  public void insert(final ScanRecord scanRecord) {
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(scanRecord);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<String> getAllCodes() {
    // DISTINCT collapses repeated codes: rows with codes A, A and B give the list [A, B]. With no
    // ORDER BY clause, the list follows whatever order SQLite returns.
    final String _sql = "SELECT DISTINCT code FROM UsedQRCode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only selected column, code. A NULL code is added to the list as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
