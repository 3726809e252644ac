/*
 * Stores, deletes and lists QRData rows in the QRData table through Room's support classes. The
 * constructor builds one insertion adapter and one deletion adapter, and each carries its own SQL
 * and binding logic. insert and delete wrap their adapter in a transaction, while getAll runs a
 * plain query and maps every cursor row back onto a new QRData through its setters. Only nine
 * fields are stored and read, so extraInfo and the input-field list never reach the table.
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

public class QRDataDaoImpl implements QRDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  public QRDataDaoImpl(final RoomDatabase database) {
    this.database = database;
    // Binds the nine placeholders by position: pkId, qrId into column id, sntId, qrMessage,
    // latitude into column lattitude, longitude, fieldType, skipScanningCompletion into column
    // skipScanningCompletionScreen, then formTitle. Each null getter value is bound as SQL NULL.
    // OR ABORT makes any constraint clash stop the statement with an exception.
    this.insertionAdapter = new EntityInsertionAdapter<QRData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `QRData`(`pkId`,`id`,`sntId`,`qrMessage`,`lattitude`,`longitude`,`fieldType`,`skipScanningCompletionScreen`,`formTitle`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, QRData value) {
        if (value.getPkId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getPkId());
        }
        if (value.getQrId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getQrId());
        }
        if (value.getSntId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSntId());
        }
        if (value.getQrMessage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getQrMessage());
        }
        if (value.getLatitude() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getLongitude());
        }
        if (value.getFieldType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getFieldType());
        }
        if (value.getSkipScanningCompletion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getSkipScanningCompletion());
        }
        if (value.getFormTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getFormTitle());
        }
      }
    };
    // Rows are matched on pkId alone. A null pkId is bound as NULL, and because pkId = NULL is
    // never true in SQL, such a call removes no row.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<QRData>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QRData` WHERE `pkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, QRData value) {
        if (value.getPkId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getPkId());
        }
      }
    };
  }

  @Override
  public void insert(final QRData data) {
    // The transaction is marked successful only after the adapter returns. If insert throws,
    // endTransaction in the finally block rolls back, and the exception still reaches the caller.
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(data);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final QRData data) {
    this.database.beginTransaction();
    try {
      // Uses the same transaction pattern as insert, so a failed delete leaves the table as it
      // was.
      deletionAdapter.handle(data);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<QRData> getAll() {
    final String _sql = "SELECT * FROM QRData";
    // The query takes no bind arguments, hence zero. The statement is released in the finally
    // block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException here instead of yielding wrong values for each row.
      final int _cursorIndexOfPkId = _cursor.getColumnIndexOrThrow("pkId");
      final int _cursorIndexOfQrId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSntId = _cursor.getColumnIndexOrThrow("sntId");
      final int _cursorIndexOfQrMessage = _cursor.getColumnIndexOrThrow("qrMessage");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lattitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfFieldType = _cursor.getColumnIndexOrThrow("fieldType");
      final int _cursorIndexOfSkipScanningCompletion = _cursor.getColumnIndexOrThrow("skipScanningCompletionScreen");
      final int _cursorIndexOfFormTitle = _cursor.getColumnIndexOrThrow("formTitle");
      final List<QRData> _result = new ArrayList<QRData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QRData _item;
        // Built through the no-argument constructor, so extraInfo and inputFields stay null on
        // every returned item.
        _item = new QRData();
        final Long _tmpPkId;
        // Numeric columns are checked with isNull first, so a stored NULL stays null instead of
        // being read as a number. String columns need no such check because getString returns null
        // for NULL.
        if (_cursor.isNull(_cursorIndexOfPkId)) {
          _tmpPkId = null;
        } else {
          _tmpPkId = _cursor.getLong(_cursorIndexOfPkId);
        }
        _item.setPkId(_tmpPkId);
        final String _tmpQrId;
        _tmpQrId = _cursor.getString(_cursorIndexOfQrId);
        _item.setQrId(_tmpQrId);
        final String _tmpSntId;
        _tmpSntId = _cursor.getString(_cursorIndexOfSntId);
        _item.setSntId(_tmpSntId);
        final String _tmpQrMessage;
        _tmpQrMessage = _cursor.getString(_cursorIndexOfQrMessage);
        _item.setQrMessage(_tmpQrMessage);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final Integer _tmpFieldType;
        if (_cursor.isNull(_cursorIndexOfFieldType)) {
          _tmpFieldType = null;
        } else {
          _tmpFieldType = _cursor.getInt(_cursorIndexOfFieldType);
        }
        _item.setFieldType(_tmpFieldType);
        final Integer _tmpSkipScanningCompletion;
        if (_cursor.isNull(_cursorIndexOfSkipScanningCompletion)) {
          _tmpSkipScanningCompletion = null;
        } else {
          _tmpSkipScanningCompletion = _cursor.getInt(_cursorIndexOfSkipScanningCompletion);
        }
        _item.setSkipScanningCompletion(_tmpSkipScanningCompletion);
        final String _tmpFormTitle;
        _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
        _item.setFormTitle(_tmpFormTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
