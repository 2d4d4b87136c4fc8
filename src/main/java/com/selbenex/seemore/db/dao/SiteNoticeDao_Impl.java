/*
 * Stores site notices in the site_notice table and looks one up by notice id and user id. Three
 * adapters, created once in the constructor against the same database, carry the insert, the keyed
 * delete and the keyed update. Each write method runs its adapter between beginTransaction and a
 * finally-guarded endTransaction, so an exception undoes it. find binds both ids into a pooled
 * query and maps the first returned row, or yields null.
 */
package com.selbenex.seemore.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.selbenex.seemore.bean.SiteNotice;

@SuppressWarnings({"unchecked", "deprecation"})
public class SiteNoticeDao_Impl implements SiteNoticeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSiteNotice;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSiteNotice;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSiteNotice;

  public SiteNoticeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE resolves a unique-constraint clash by replacing the old row, so insert also
    // serves to overwrite an existing notice.
    this.__insertionAdapterOfSiteNotice = new EntityInsertionAdapter<SiteNotice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `site_notice`(`key`,`userId`,`id`,`notice`,`read`) VALUES (?,?,?,?,?)";
      }

      // Placeholders 1 to 5 follow the column list; the boolean read is stored as an integer, 1 or
      // 0, since SQLite has no boolean type.
      @Override
      public void bind(SupportSQLiteStatement stmt, SiteNotice value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getId());
        if (value.getNotice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNotice());
        }
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    // Matching uses only key; the other fields of the passed notice are ignored, and a null key
    // deletes no row.
    this.__deletionAdapterOfSiteNotice = new EntityDeletionOrUpdateAdapter<SiteNotice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `site_notice` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SiteNotice value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    // OR ABORT turns a constraint violation into an exception, which leaves update without
    // setTransactionSuccessful so the transaction rolls back.
    this.__updateAdapterOfSiteNotice = new EntityDeletionOrUpdateAdapter<SiteNotice>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `site_notice` SET `key` = ?,`userId` = ?,`id` = ?,`notice` = ?,`read` = ? WHERE `key` = ?";
      }

      // The sixth placeholder is the WHERE key and takes the same value as the first, so the key
      // column is rewritten with itself and only the other four fields change.
      @Override
      public void bind(SupportSQLiteStatement stmt, SiteNotice value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getId());
        if (value.getNotice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNotice());
        }
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKey());
        }
      }
    };
  }

  @Override
  public void insert(SiteNotice notice) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSiteNotice.insert(notice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SiteNotice notice) {
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one notice; finding no matching key is not an error.
      __deletionAdapterOfSiteNotice.handle(notice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SiteNotice notice) {
    __db.beginTransaction();
    try {
      __updateAdapterOfSiteNotice.handle(notice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose id and userId both match, e.g. find(5, 9) needs id 5 and userId 9
  // in the same row; no match gives null.
  @Override
  public SiteNotice find(long id, long userId) {
    final String _sql = "SELECT * FROM site_notice WhERE id = ? and userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    // The cursor is closed in the finally below, which also returns the query object to Room's
    // pool.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNotice = _cursor.getColumnIndexOrThrow("notice");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final SiteNotice _result;
      if(_cursor.moveToFirst()) {
        _result = new SiteNotice();
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _result.setKey(_tmpKey);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpNotice;
        _tmpNotice = _cursor.getString(_cursorIndexOfNotice);
        _result.setNotice(_tmpNotice);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Read back from the stored integer: nonzero is true, so 1 restores true and 0 false.
        _tmpRead = _tmp != 0;
        _result.setRead(_tmpRead);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
