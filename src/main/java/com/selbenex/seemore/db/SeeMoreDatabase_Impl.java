/*
 * Implements the abstract database for Room: it supplies the open helper whose callback creates,
 * drops and checks the five tables, an invalidation tracker over those tables, a bulk clear, and
 * lazily built DAO objects. Room calls createOpenHelper when the database is built; the
 * RoomOpenHelper delegate then runs createAllTables for a new file, the registered migration
 * followed by validateMigration for an older one, and onOpen on each open. The table list appears
 * in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables, so a schema change has to touch all of them in step.
 */
package com.selbenex.seemore.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.selbenex.seemore.db.dao.FriendDao;
import com.selbenex.seemore.db.dao.FriendDao_Impl;
import com.selbenex.seemore.db.dao.GatherNoticeDao;
import com.selbenex.seemore.db.dao.GatherNoticeDao_Impl;
import com.selbenex.seemore.db.dao.GiftReadDao;
import com.selbenex.seemore.db.dao.GiftReadDao_Impl;
import com.selbenex.seemore.db.dao.SearchDao;
import com.selbenex.seemore.db.dao.SearchDao_Impl;
import com.selbenex.seemore.db.dao.SiteNoticeDao;
import com.selbenex.seemore.db.dao.SiteNoticeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class SeeMoreDatabase_Impl extends SeeMoreDatabase {
  /**
   * Volatile so the unlocked first read in each accessor sees a fully built DAO published by
   * another thread; the double-checked locking below depends on it.
   */
  private volatile FriendDao _friendDao;

  private volatile GiftReadDao _giftReadDao;

  private volatile SearchDao _searchDao;

  private volatile GatherNoticeDao _gatherNoticeDao;

  private volatile SiteNoticeDao _siteNoticeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to the delegate is the schema version, matching the end version of the
    // migration; the first string passed after the delegate is the same one createAllTables stores
    // in room_master_table, and RoomOpenHelper compares the stored value on open, failing if they
    // differ.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // friend is keyed by the TEXT column key; here isSuper is NOT NULL without a default,
        // while the migration adds it with DEFAULT 0, which validateMigration accepts since its
        // column checks cover only name, type, not-null flag and key position.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friend` (`create_date` INTEGER NOT NULL, `decode` INTEGER NOT NULL, `decode_consumer_id` INTEGER NOT NULL, `default_nickname` TEXT, `default_photo` TEXT, `friend_id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `nickname` TEXT, `whisper_order_id` TEXT, `photo` TEXT, `question` INTEGER NOT NULL, `question_id` INTEGER NOT NULL, `status` TEXT, `type` TEXT, `whisper` INTEGER NOT NULL, `whisper_consumer_id` INTEGER NOT NULL, `site_id` INTEGER NOT NULL, `gather_id` INTEGER NOT NULL, `last_message` TEXT, `last_time` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `key` TEXT NOT NULL, `consumerStatus` TEXT, `isSuper` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gather_notice` (`key` TEXT NOT NULL, `userId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `notice` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `site_notice` (`key` TEXT NOT NULL, `userId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `notice` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`text` TEXT NOT NULL, `createDate` INTEGER NOT NULL, PRIMARY KEY(`text`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gift_read` (`giftId` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`giftId`))");
        // room_master_table keeps one row at a fixed id; INSERT OR REPLACE overwrites that row
        // rather than adding a second.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9aaf4073384fa40a32e92d9e812d4d2c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `friend`");
        _db.execSQL("DROP TABLE IF EXISTS `gather_notice`");
        _db.execSQL("DROP TABLE IF EXISTS `site_notice`");
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `gift_read`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered no callbacks, hence the check before
        // forwarding.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is set up on this connection, and user
        // callbacks run last so they see a ready database.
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
        // Builds the expected schema and compares it with what the migrated file holds; the
        // initial capacity 25 is the friend column count, the boolean is the not-null flag and the
        // last int is the primary-key position, 0 for non-key columns.
        final HashMap<String, TableInfo.Column> _columnsFriend = new HashMap<String, TableInfo.Column>(25);
        _columnsFriend.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0));
        _columnsFriend.put("decode", new TableInfo.Column("decode", "INTEGER", true, 0));
        _columnsFriend.put("decode_consumer_id", new TableInfo.Column("decode_consumer_id", "INTEGER", true, 0));
        _columnsFriend.put("default_nickname", new TableInfo.Column("default_nickname", "TEXT", false, 0));
        _columnsFriend.put("default_photo", new TableInfo.Column("default_photo", "TEXT", false, 0));
        _columnsFriend.put("friend_id", new TableInfo.Column("friend_id", "INTEGER", true, 0));
        _columnsFriend.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsFriend.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsFriend.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsFriend.put("whisper_order_id", new TableInfo.Column("whisper_order_id", "TEXT", false, 0));
        _columnsFriend.put("photo", new TableInfo.Column("photo", "TEXT", false, 0));
        _columnsFriend.put("question", new TableInfo.Column("question", "INTEGER", true, 0));
        _columnsFriend.put("question_id", new TableInfo.Column("question_id", "INTEGER", true, 0));
        _columnsFriend.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsFriend.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsFriend.put("whisper", new TableInfo.Column("whisper", "INTEGER", true, 0));
        _columnsFriend.put("whisper_consumer_id", new TableInfo.Column("whisper_consumer_id", "INTEGER", true, 0));
        _columnsFriend.put("site_id", new TableInfo.Column("site_id", "INTEGER", true, 0));
        _columnsFriend.put("gather_id", new TableInfo.Column("gather_id", "INTEGER", true, 0));
        _columnsFriend.put("last_message", new TableInfo.Column("last_message", "TEXT", false, 0));
        _columnsFriend.put("last_time", new TableInfo.Column("last_time", "INTEGER", true, 0));
        _columnsFriend.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        // Position 1 marks key as the table's single primary-key column.
        _columnsFriend.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsFriend.put("consumerStatus", new TableInfo.Column("consumerStatus", "TEXT", false, 0));
        _columnsFriend.put("isSuper", new TableInfo.Column("isSuper", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriend = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriend = new TableInfo("friend", _columnsFriend, _foreignKeysFriend, _indicesFriend);
        // TableInfo.read inspects the real table; any difference, e.g. a migration that skipped
        // isSuper so that friend has 24 columns, fails equals and aborts the open with both
        // descriptions in the message.
        final TableInfo _existingFriend = TableInfo.read(_db, "friend");
        if (! _infoFriend.equals(_existingFriend)) {
          throw new IllegalStateException("Migration didn't properly handle friend(com.selbenex.seemore.bean.FriendEntity).\n"
                  + " Expected:\n" + _infoFriend + "\n"
                  + " Found:\n" + _existingFriend);
        }
        // gather_notice and site_notice share the same five-column shape keyed by key.
        final HashMap<String, TableInfo.Column> _columnsGatherNotice = new HashMap<String, TableInfo.Column>(5);
        _columnsGatherNotice.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsGatherNotice.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsGatherNotice.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsGatherNotice.put("notice", new TableInfo.Column("notice", "TEXT", false, 0));
        _columnsGatherNotice.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGatherNotice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGatherNotice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGatherNotice = new TableInfo("gather_notice", _columnsGatherNotice, _foreignKeysGatherNotice, _indicesGatherNotice);
        final TableInfo _existingGatherNotice = TableInfo.read(_db, "gather_notice");
        if (! _infoGatherNotice.equals(_existingGatherNotice)) {
          throw new IllegalStateException("Migration didn't properly handle gather_notice(com.selbenex.seemore.bean.GatherNotice).\n"
                  + " Expected:\n" + _infoGatherNotice + "\n"
                  + " Found:\n" + _existingGatherNotice);
        }
        // Same layout as gather_notice, checked against site_notice.
        final HashMap<String, TableInfo.Column> _columnsSiteNotice = new HashMap<String, TableInfo.Column>(5);
        _columnsSiteNotice.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsSiteNotice.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsSiteNotice.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsSiteNotice.put("notice", new TableInfo.Column("notice", "TEXT", false, 0));
        _columnsSiteNotice.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSiteNotice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSiteNotice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSiteNotice = new TableInfo("site_notice", _columnsSiteNotice, _foreignKeysSiteNotice, _indicesSiteNotice);
        final TableInfo _existingSiteNotice = TableInfo.read(_db, "site_notice");
        if (! _infoSiteNotice.equals(_existingSiteNotice)) {
          throw new IllegalStateException("Migration didn't properly handle site_notice(com.selbenex.seemore.bean.SiteNotice).\n"
                  + " Expected:\n" + _infoSiteNotice + "\n"
                  + " Found:\n" + _existingSiteNotice);
        }
        // search_history is keyed by text, so each distinct search string occupies one row.
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsSearchHistory.put("text", new TableInfo.Column("text", "TEXT", true, 1));
        _columnsSearchHistory.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          throw new IllegalStateException("Migration didn't properly handle search_history(com.selbenex.seemore.bean.SearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        // gift_read is keyed by giftId, and type must be non-null.
        final HashMap<String, TableInfo.Column> _columnsGiftRead = new HashMap<String, TableInfo.Column>(2);
        _columnsGiftRead.put("giftId", new TableInfo.Column("giftId", "INTEGER", true, 1));
        _columnsGiftRead.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGiftRead = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGiftRead = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGiftRead = new TableInfo("gift_read", _columnsGiftRead, _foreignKeysGiftRead, _indicesGiftRead);
        final TableInfo _existingGiftRead = TableInfo.read(_db, "gift_read");
        if (! _infoGiftRead.equals(_existingGiftRead)) {
          throw new IllegalStateException("Migration didn't properly handle gift_read(com.selbenex.seemore.db.entity.GiftReadeId).\n"
                  + " Expected:\n" + _infoGiftRead + "\n"
                  + " Found:\n" + _existingGiftRead);
        }
      }
    }, "9aaf4073384fa40a32e92d9e812d4d2c", "13bb30fd3ed0792ef19f040547532d09");
    // The helper opens the file named on the builder and routes create, upgrade and open events to
    // the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches these five tables so observers of them are told when writes change them.
    return new InvalidationTracker(this, "friend","gather_notice","site_notice","search_history","gift_read");
  }

  @Override
  public void clearAllTables() {
    // Checks the thread rule before a writable connection is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction: if any throws, setTransactionSuccessful is skipped
      // and endTransaction rolls every delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `friend`");
      _db.execSQL("DELETE FROM `gather_notice`");
      _db.execSQL("DELETE FROM `site_notice`");
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `gift_read`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction always ends; the checkpoint query is closed at once
      // since only its side effect is wanted.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FriendDao friendDao() {
    // Fast path without locking; the check is repeated inside the lock so two racing threads do
    // not both build a DAO.
    if (_friendDao != null) {
      return _friendDao;
    } else {
      synchronized(this) {
        if(_friendDao == null) {
          _friendDao = new FriendDao_Impl(this);
        }
        return _friendDao;
      }
    }
  }

  @Override
  public GiftReadDao giftReadDao() {
    // Same double-checked creation as friendDao, for the gift_read DAO.
    if (_giftReadDao != null) {
      return _giftReadDao;
    } else {
      synchronized(this) {
        if(_giftReadDao == null) {
          _giftReadDao = new GiftReadDao_Impl(this);
        }
        return _giftReadDao;
      }
    }
  }

  @Override
  public SearchDao searchDao() {
    // Same double-checked creation as friendDao, for the search history DAO.
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          _searchDao = new SearchDao_Impl(this);
        }
        return _searchDao;
      }
    }
  }

  @Override
  public GatherNoticeDao gatherNoticeDao() {
    // Same double-checked creation as friendDao, for the gather_notice DAO.
    if (_gatherNoticeDao != null) {
      return _gatherNoticeDao;
    } else {
      synchronized(this) {
        if(_gatherNoticeDao == null) {
          _gatherNoticeDao = new GatherNoticeDao_Impl(this);
        }
        return _gatherNoticeDao;
      }
    }
  }

  @Override
  public SiteNoticeDao siteNoticeDao() {
    // Same double-checked creation as friendDao, for the site_notice DAO; each DAO is bound to
    // this database instance.
    if (_siteNoticeDao != null) {
      return _siteNoticeDao;
    } else {
      synchronized(this) {
        if(_siteNoticeDao == null) {
          _siteNoticeDao = new SiteNoticeDao_Impl(this);
        }
        return _siteNoticeDao;
      }
    }
  }
}
