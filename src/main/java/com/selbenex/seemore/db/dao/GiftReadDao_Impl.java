/*
 * Keeps a table of read-gift records, each a gift id tagged with a type, written and removed in
 * batches. Inserts and deletes take whole lists inside one transaction, so a failure part way
 * leaves none of the list applied. deleteAll empties the table through one reusable compiled
 * statement, and find returns every record of one type.
 */
package com.selbenex.seemore.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.selbenex.seemore.db.entity.GiftReadeId;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class GiftReadDao_Impl implements GiftReadDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGiftReadeId;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGiftReadeId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GiftReadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE lets a list re-mark gifts already stored without a conflict error; a colliding
    // row is replaced by the new one.
    this.__insertionAdapterOfGiftReadeId = new EntityInsertionAdapter<GiftReadeId>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `gift_read`(`giftId`,`type`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GiftReadeId value) {
        stmt.bindLong(1, value.getGiftId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
      }
    };
    // Rows are matched on giftId only, so the type of each passed record plays no part in which
    // row is removed.
    this.__deletionAdapterOfGiftReadeId = new EntityDeletionOrUpdateAdapter<GiftReadeId>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `gift_read` WHERE `giftId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GiftReadeId value) {
        stmt.bindLong(1, value.getGiftId());
      }
    };
    // Statement compiled on first use and kept for later calls; deleteAll hands it out with
    // acquire and returns it with release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from gift_read";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<GiftReadeId> readGiftIds) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction; an empty list changes nothing but still
      // commits.
      __insertionAdapterOfGiftReadeId.insert(readGiftIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<GiftReadeId> readGiftIds) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfGiftReadeId.handleMultiple(readGiftIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released only after endTransaction, so the statement is
    // never returned while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GiftReadeId> find(String type) {
    final String _sql = "SELECT * FROM gift_read WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds NULL, and type = NULL matches no row, so find(null) yields an empty list
    // rather than records with a null type.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGiftId = _cursor.getColumnIndexOrThrow("giftId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // Sized from the row count so the list need not grow; with no matching rows the result is an
      // empty list, not null.
      final List<GiftReadeId> _result = new ArrayList<GiftReadeId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GiftReadeId _item;
        final long _tmpGiftId;
        _tmpGiftId = _cursor.getLong(_cursorIndexOfGiftId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item = new GiftReadeId(_tmpGiftId,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
