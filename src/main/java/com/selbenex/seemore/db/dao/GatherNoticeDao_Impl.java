/*
 * Persists gather notices in the gather_notice table and fetches one by gather id and user id. The
 * constructor builds three statement adapters on the shared database. Insert, delete and update
 * each run their adapter inside a transaction that commits only if the call returns normally.
 * Writes locate rows by the key column, while find matches on id and userId and copies the first
 * row into a new GatherNotice, turning the stored 0 or 1 back into the read flag.
 */
package com.selbenex.seemore.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.selbenex.seemore.bean.GatherNotice;

@SuppressWarnings({"unchecked", "deprecation"})
public class GatherNoticeDao_Impl implements GatherNoticeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGatherNotice;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGatherNotice;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGatherNotice;

  public GatherNoticeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, a row that collides on a unique constraint is dropped and the new one
    // written, so re-inserting a notice overwrites it instead of failing.
    this.__insertionAdapterOfGatherNotice = new EntityInsertionAdapter<GatherNotice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `gather_notice`(`key`,`userId`,`id`,`notice`,`read`) VALUES (?,?,?,?,?)";
      }

      // Binds columns in the order the query lists them; null strings need bindNull, and read goes
      // in as 1 for true and 0 for false.
      @Override
      public void bind(SupportSQLiteStatement stmt, GatherNotice value) {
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
    // Rows are removed by key alone; a null key binds NULL, and key = NULL is never true in SQL,
    // so nothing is deleted.
    this.__deletionAdapterOfGatherNotice = new EntityDeletionOrUpdateAdapter<GatherNotice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `gather_notice` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GatherNotice value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    this.__updateAdapterOfGatherNotice = new EntityDeletionOrUpdateAdapter<GatherNotice>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `gather_notice` SET `key` = ?,`userId` = ?,`id` = ?,`notice` = ?,`read` = ? WHERE `key` = ?";
      }

      // Slot 6 repeats getKey to find the row that slot 1 rewrites, so update changes userId, id,
      // notice and read but leaves the key as it was; a notice whose key matches no row updates
      // nothing.
      @Override
      public void bind(SupportSQLiteStatement stmt, GatherNotice value) {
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
  public void insert(GatherNotice gatherNotice) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGatherNotice.insert(gatherNotice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(GatherNotice gatherNotice) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfGatherNotice.handle(gatherNotice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GatherNotice gatherNotice) {
    __db.beginTransaction();
    try {
      __updateAdapterOfGatherNotice.handle(gatherNotice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns null when no row has both ids; if several do, only the first the cursor yields is
  // used.
  @Override
  public GatherNotice find(long gatherId, long userId) {
    final String _sql = "SELECT * FROM gather_notice WhERE id = ? and userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, gatherId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved before moveToFirst, so a missing column throws even when no row
      // matches.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNotice = _cursor.getColumnIndexOrThrow("notice");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final GatherNotice _result;
      if(_cursor.moveToFirst()) {
        _result = new GatherNotice();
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
        // Any nonzero value counts as read, e.g. 1 gives true and 0 gives false.
        _tmpRead = _tmp != 0;
        _result.setRead(_tmpRead);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every exit; the pooled query goes back to its pool and must not be used after
      // release.
      _cursor.close();
      _statement.release();
    }
  }
}
