/*
 * Implements FriendDao on a RoomDatabase by pairing each write method with one of three statement
 * adapters and each read method with a per-call bound query. The constructor builds the adapters
 * once. Every write method opens a transaction on the shared database, runs its adapter, marks
 * success and ends the transaction in a finally block, so a failure part way through a list rolls
 * the whole call back. The two reads bind their argument, walk the cursor and copy the 25 friend
 * columns into a new FriendEntity through its setters. They close the cursor and release the
 * pooled query whether or not mapping succeeds.
 */
package com.selbenex.seemore.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.selbenex.seemore.bean.FriendEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes go through the three adapter fields; reads build their own RoomSQLiteQuery on each call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class FriendDao_Impl implements FriendDao {
  // Database that every adapter and query runs against, and whose beginTransaction/endTransaction
  // pair brackets each write.
  private final RoomDatabase __db;

  // Runs INSERT OR REPLACE for one entity or a list; backs insert and insertAll.
  private final EntityInsertionAdapter __insertionAdapterOfFriendEntity;

  // Runs the delete-by-key statement; backs delete and deleteFriends.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFriendEntity;

  // Runs the update-by-key statement; backs updateFriend and updateFriends.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFriendEntity;

  // Builds all three adapters up front, so their SQL text stays fixed for this object's lifetime.
  public FriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Conflict handling lives in the SQL. With OR REPLACE, a row that clashes on a unique
    // constraint is deleted and the new values are inserted, so two inserts with the same key
    // leave one row holding the second call's values.
    this.__insertionAdapterOfFriendEntity = new EntityInsertionAdapter<FriendEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list, the placeholders and the bind indices below must stay in the same
        // order: placeholder 1 is create_date, 23 is key and 25 is isSuper. A new column needs a
        // name here, one more placeholder and a matching bind call, or values land in the wrong
        // columns.
        return "INSERT OR REPLACE INTO `friend`(`create_date`,`decode`,`decode_consumer_id`,`default_nickname`,`default_photo`,`friend_id`,`userId`,`id`,`nickname`,`whisper_order_id`,`photo`,`question`,`question_id`,`status`,`type`,`whisper`,`whisper_consumer_id`,`site_id`,`gather_id`,`last_message`,`last_time`,`unread`,`key`,`consumerStatus`,`isSuper`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendEntity value) {
        stmt.bindLong(1, value.getCreateDate());
        stmt.bindLong(2, value.getDecode());
        stmt.bindLong(3, value.getDecodeConsumerId());
        // A null string is bound as SQL NULL and any other value as text, an empty string
        // included.
        if (value.getDefaultNickName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDefaultNickName());
        }
        if (value.getDefaultPhoto() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDefaultPhoto());
        }
        stmt.bindLong(6, value.getFriendId());
        stmt.bindLong(7, value.getUserId());
        stmt.bindLong(8, value.getId());
        if (value.getNickName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickName());
        }
        if (value.getWhisperOrderId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWhisperOrderId());
        }
        if (value.getPhoto() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhoto());
        }
        // SQLite has no boolean type, so question, unread and isSuper are written as 1 for true
        // and 0 for false.
        final int _tmp;
        _tmp = value.isQuestion() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.getQuestionId());
        if (value.getStatus() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStatus());
        }
        if (value.getType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getType());
        }
        stmt.bindLong(16, value.getWhisper());
        stmt.bindLong(17, value.getWhisperConsumerId());
        stmt.bindLong(18, value.getSiteId());
        stmt.bindLong(19, value.getGatheringId());
        if (value.getLastMessage() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLastMessage());
        }
        stmt.bindLong(21, value.getLastTime());
        final int _tmp_1;
        _tmp_1 = value.isUnread() ? 1 : 0;
        stmt.bindLong(22, _tmp_1);
        // Update and delete match on this column, so a row stored with a null key can't be reached
        // by any key-based method here.
        if (value.getKey() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getKey());
        }
        if (value.getConsumerStatus() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getConsumerStatus());
        }
        final int _tmp_2;
        _tmp_2 = value.isSuper() ? 1 : 0;
        stmt.bindLong(25, _tmp_2);
      }
    };
    // Deletes match on key only, so every other field of the passed entity is ignored.
    this.__deletionAdapterOfFriendEntity = new EntityDeletionOrUpdateAdapter<FriendEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `friend` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendEntity value) {
        // A null key binds NULL, and `key` = NULL is never true in SQL, so deleting an entity with
        // no key removes no rows and raises no error.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    // On a constraint violation, UPDATE OR ABORT undoes only this statement and throws. The
    // surrounding transaction is then never marked successful and rolls back.
    this.__updateAdapterOfFriendEntity = new EntityDeletionOrUpdateAdapter<FriendEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list mirrors the insert column order, plus placeholder 26 for the WHERE key.
        // Both key slots read the same getter, so changing the key on an entity makes the WHERE
        // match rows with the new key and leaves the old row untouched.
        return "UPDATE OR ABORT `friend` SET `create_date` = ?,`decode` = ?,`decode_consumer_id` = ?,`default_nickname` = ?,`default_photo` = ?,`friend_id` = ?,`userId` = ?,`id` = ?,`nickname` = ?,`whisper_order_id` = ?,`photo` = ?,`question` = ?,`question_id` = ?,`status` = ?,`type` = ?,`whisper` = ?,`whisper_consumer_id` = ?,`site_id` = ?,`gather_id` = ?,`last_message` = ?,`last_time` = ?,`unread` = ?,`key` = ?,`consumerStatus` = ?,`isSuper` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendEntity value) {
        stmt.bindLong(1, value.getCreateDate());
        stmt.bindLong(2, value.getDecode());
        stmt.bindLong(3, value.getDecodeConsumerId());
        if (value.getDefaultNickName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDefaultNickName());
        }
        if (value.getDefaultPhoto() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDefaultPhoto());
        }
        stmt.bindLong(6, value.getFriendId());
        stmt.bindLong(7, value.getUserId());
        stmt.bindLong(8, value.getId());
        if (value.getNickName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickName());
        }
        if (value.getWhisperOrderId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWhisperOrderId());
        }
        if (value.getPhoto() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhoto());
        }
        final int _tmp;
        _tmp = value.isQuestion() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.getQuestionId());
        if (value.getStatus() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStatus());
        }
        if (value.getType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getType());
        }
        stmt.bindLong(16, value.getWhisper());
        stmt.bindLong(17, value.getWhisperConsumerId());
        stmt.bindLong(18, value.getSiteId());
        stmt.bindLong(19, value.getGatheringId());
        if (value.getLastMessage() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLastMessage());
        }
        stmt.bindLong(21, value.getLastTime());
        final int _tmp_1;
        _tmp_1 = value.isUnread() ? 1 : 0;
        stmt.bindLong(22, _tmp_1);
        if (value.getKey() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getKey());
        }
        if (value.getConsumerStatus() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getConsumerStatus());
        }
        final int _tmp_2;
        _tmp_2 = value.isSuper() ? 1 : 0;
        stmt.bindLong(25, _tmp_2);
        // Placeholder 26 is the WHERE argument, so an entity with a null key updates no rows.
        if (value.getKey() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getKey());
        }
      }
    };
  }

  // setTransactionSuccessful is reached only when the adapter returns normally. endTransaction in
  // the finally block then commits, or rolls back if an exception escaped.
  @Override
  public void insert(FriendEntity friendEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendEntity.insert(friendEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list is written in one transaction, so if any statement throws, none of the entities
  // stay written. An empty list runs no statements.
  @Override
  public void insertAll(List<FriendEntity> friends) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendEntity.insert(friends);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose key equals the entity's key. The affected-row count from handle is
  // dropped, so the caller can't tell whether a row existed.
  @Override
  public void delete(FriendEntity friend) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFriendEntity.handle(friend);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All deletes share one transaction. A duplicate entity in the list is harmless: its second
  // delete matches nothing.
  @Override
  public void deleteFriends(List<FriendEntity> friends) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFriendEntity.handleMultiple(friends);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All updates share one transaction, so an abort on any entity rolls back the updates already
  // applied to earlier ones.
  @Override
  public void updateFriends(List<FriendEntity> friends) {
    __db.beginTransaction();
    try {
      __updateAdapterOfFriendEntity.handleMultiple(friends);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites every column of the row with this key. If no such row exists, nothing changes and
  // no error is raised, whereas insert would add the row.
  @Override
  public void updateFriend(FriendEntity friendEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfFriendEntity.handle(friendEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads outside any transaction. Example: with two stored friends for userId 7 and one for
  // userId 9, findAll(7) returns a two-element list; an unknown id returns an empty list, not
  // null.
  @Override
  public List<FriendEntity> findAll(long userId) {
    final String _sql = "select * from friend where userId = ?";
    // Borrows a pooled query with one argument slot, which the finally block must release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Runs synchronously; the finally block below closes the cursor even if mapping throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are located once by name rather than by position in select *. A renamed or dropped
      // column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
      final int _cursorIndexOfDecode = _cursor.getColumnIndexOrThrow("decode");
      final int _cursorIndexOfDecodeConsumerId = _cursor.getColumnIndexOrThrow("decode_consumer_id");
      final int _cursorIndexOfDefaultNickName = _cursor.getColumnIndexOrThrow("default_nickname");
      final int _cursorIndexOfDefaultPhoto = _cursor.getColumnIndexOrThrow("default_photo");
      final int _cursorIndexOfFriendId = _cursor.getColumnIndexOrThrow("friend_id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfWhisperOrderId = _cursor.getColumnIndexOrThrow("whisper_order_id");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfQuestion = _cursor.getColumnIndexOrThrow("question");
      final int _cursorIndexOfQuestionId = _cursor.getColumnIndexOrThrow("question_id");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfWhisper = _cursor.getColumnIndexOrThrow("whisper");
      final int _cursorIndexOfWhisperConsumerId = _cursor.getColumnIndexOrThrow("whisper_consumer_id");
      final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("site_id");
      final int _cursorIndexOfGatheringId = _cursor.getColumnIndexOrThrow("gather_id");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("last_message");
      final int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("last_time");
      final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfConsumerStatus = _cursor.getColumnIndexOrThrow("consumerStatus");
      final int _cursorIndexOfSuper = _cursor.getColumnIndexOrThrow("isSuper");
      // Sized to the row count; with no rows the list is simply empty.
      final List<FriendEntity> _result = new ArrayList<FriendEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // stops when rows run out.
      while(_cursor.moveToNext()) {
        final FriendEntity _item;
        _item = new FriendEntity();
        final long _tmpCreateDate;
        _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
        _item.setCreateDate(_tmpCreateDate);
        final int _tmpDecode;
        _tmpDecode = _cursor.getInt(_cursorIndexOfDecode);
        _item.setDecode(_tmpDecode);
        final long _tmpDecodeConsumerId;
        _tmpDecodeConsumerId = _cursor.getLong(_cursorIndexOfDecodeConsumerId);
        _item.setDecodeConsumerId(_tmpDecodeConsumerId);
        final String _tmpDefaultNickName;
        _tmpDefaultNickName = _cursor.getString(_cursorIndexOfDefaultNickName);
        _item.setDefaultNickName(_tmpDefaultNickName);
        final String _tmpDefaultPhoto;
        _tmpDefaultPhoto = _cursor.getString(_cursorIndexOfDefaultPhoto);
        _item.setDefaultPhoto(_tmpDefaultPhoto);
        final long _tmpFriendId;
        _tmpFriendId = _cursor.getLong(_cursorIndexOfFriendId);
        _item.setFriendId(_tmpFriendId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpWhisperOrderId;
        _tmpWhisperOrderId = _cursor.getString(_cursorIndexOfWhisperOrderId);
        _item.setWhisperOrderId(_tmpWhisperOrderId);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        _item.setPhoto(_tmpPhoto);
        final boolean _tmpQuestion;
        // Flags read back with != 0, so only 0 gives false: 1 and 5 both give true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfQuestion);
        _tmpQuestion = _tmp != 0;
        _item.setQuestion(_tmpQuestion);
        final long _tmpQuestionId;
        _tmpQuestionId = _cursor.getLong(_cursorIndexOfQuestionId);
        _item.setQuestionId(_tmpQuestionId);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpWhisper;
        _tmpWhisper = _cursor.getInt(_cursorIndexOfWhisper);
        _item.setWhisper(_tmpWhisper);
        final long _tmpWhisperConsumerId;
        _tmpWhisperConsumerId = _cursor.getLong(_cursorIndexOfWhisperConsumerId);
        _item.setWhisperConsumerId(_tmpWhisperConsumerId);
        final long _tmpSiteId;
        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
        _item.setSiteId(_tmpSiteId);
        final long _tmpGatheringId;
        _tmpGatheringId = _cursor.getLong(_cursorIndexOfGatheringId);
        _item.setGatheringId(_tmpGatheringId);
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        _item.setLastMessage(_tmpLastMessage);
        final long _tmpLastTime;
        _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
        _item.setLastTime(_tmpLastTime);
        final boolean _tmpUnread;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
        _tmpUnread = _tmp_1 != 0;
        _item.setUnread(_tmpUnread);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.setKey(_tmpKey);
        final String _tmpConsumerStatus;
        _tmpConsumerStatus = _cursor.getString(_cursorIndexOfConsumerStatus);
        _item.setConsumerStatus(_tmpConsumerStatus);
        final boolean _tmpSuper;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSuper);
        _tmpSuper = _tmp_2 != 0;
        _item.setSuper(_tmpSuper);
        // Each row yields a new FriendEntity, so changing one returned object doesn't affect the
        // others.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both clean-up steps run even when a getter or setter throws mid-row, so a failed mapping
      // doesn't leave the cursor open or the query unreleased.
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one friend by key, or returns null. A null key binds SQL NULL, which equals nothing, so
  // findFriendById(null) returns null.
  @Override
  public FriendEntity findFriendById(String key) {
    final String _sql = "select * from friend where `key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
      final int _cursorIndexOfDecode = _cursor.getColumnIndexOrThrow("decode");
      final int _cursorIndexOfDecodeConsumerId = _cursor.getColumnIndexOrThrow("decode_consumer_id");
      final int _cursorIndexOfDefaultNickName = _cursor.getColumnIndexOrThrow("default_nickname");
      final int _cursorIndexOfDefaultPhoto = _cursor.getColumnIndexOrThrow("default_photo");
      final int _cursorIndexOfFriendId = _cursor.getColumnIndexOrThrow("friend_id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfWhisperOrderId = _cursor.getColumnIndexOrThrow("whisper_order_id");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfQuestion = _cursor.getColumnIndexOrThrow("question");
      final int _cursorIndexOfQuestionId = _cursor.getColumnIndexOrThrow("question_id");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfWhisper = _cursor.getColumnIndexOrThrow("whisper");
      final int _cursorIndexOfWhisperConsumerId = _cursor.getColumnIndexOrThrow("whisper_consumer_id");
      final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("site_id");
      final int _cursorIndexOfGatheringId = _cursor.getColumnIndexOrThrow("gather_id");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("last_message");
      final int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("last_time");
      final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfConsumerStatus = _cursor.getColumnIndexOrThrow("consumerStatus");
      final int _cursorIndexOfSuper = _cursor.getColumnIndexOrThrow("isSuper");
      final FriendEntity _result;
      // Only the first row is mapped, so if several rows shared a key the rest would be ignored.
      // With zero rows, moveToFirst is false and the result is null.
      if(_cursor.moveToFirst()) {
        _result = new FriendEntity();
        final long _tmpCreateDate;
        _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
        _result.setCreateDate(_tmpCreateDate);
        final int _tmpDecode;
        _tmpDecode = _cursor.getInt(_cursorIndexOfDecode);
        _result.setDecode(_tmpDecode);
        final long _tmpDecodeConsumerId;
        _tmpDecodeConsumerId = _cursor.getLong(_cursorIndexOfDecodeConsumerId);
        _result.setDecodeConsumerId(_tmpDecodeConsumerId);
        final String _tmpDefaultNickName;
        _tmpDefaultNickName = _cursor.getString(_cursorIndexOfDefaultNickName);
        _result.setDefaultNickName(_tmpDefaultNickName);
        final String _tmpDefaultPhoto;
        _tmpDefaultPhoto = _cursor.getString(_cursorIndexOfDefaultPhoto);
        _result.setDefaultPhoto(_tmpDefaultPhoto);
        final long _tmpFriendId;
        _tmpFriendId = _cursor.getLong(_cursorIndexOfFriendId);
        _result.setFriendId(_tmpFriendId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _result.setNickName(_tmpNickName);
        final String _tmpWhisperOrderId;
        _tmpWhisperOrderId = _cursor.getString(_cursorIndexOfWhisperOrderId);
        _result.setWhisperOrderId(_tmpWhisperOrderId);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        _result.setPhoto(_tmpPhoto);
        final boolean _tmpQuestion;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfQuestion);
        _tmpQuestion = _tmp != 0;
        _result.setQuestion(_tmpQuestion);
        final long _tmpQuestionId;
        _tmpQuestionId = _cursor.getLong(_cursorIndexOfQuestionId);
        _result.setQuestionId(_tmpQuestionId);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpWhisper;
        _tmpWhisper = _cursor.getInt(_cursorIndexOfWhisper);
        _result.setWhisper(_tmpWhisper);
        final long _tmpWhisperConsumerId;
        _tmpWhisperConsumerId = _cursor.getLong(_cursorIndexOfWhisperConsumerId);
        _result.setWhisperConsumerId(_tmpWhisperConsumerId);
        final long _tmpSiteId;
        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
        _result.setSiteId(_tmpSiteId);
        final long _tmpGatheringId;
        _tmpGatheringId = _cursor.getLong(_cursorIndexOfGatheringId);
        _result.setGatheringId(_tmpGatheringId);
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        _result.setLastMessage(_tmpLastMessage);
        final long _tmpLastTime;
        _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
        _result.setLastTime(_tmpLastTime);
        final boolean _tmpUnread;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
        _tmpUnread = _tmp_1 != 0;
        _result.setUnread(_tmpUnread);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _result.setKey(_tmpKey);
        final String _tmpConsumerStatus;
        _tmpConsumerStatus = _cursor.getString(_cursorIndexOfConsumerStatus);
        _result.setConsumerStatus(_tmpConsumerStatus);
        final boolean _tmpSuper;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSuper);
        _tmpSuper = _tmp_2 != 0;
        _result.setSuper(_tmpSuper);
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
