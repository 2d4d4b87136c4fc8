/*
 * Declares the app's local SQLite database through the Room library, exposing five DAO accessors.
 * One instance per process is built lazily under a class lock on first use, and every static DAO
 * getter goes through it. The file is named app.db, and moving an existing file from schema
 * version 1 to 2 is done by one hand-written migration.
 */
package com.selbenex.seemore.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.selbenex.seemore.db.dao.FriendDao;
import com.selbenex.seemore.db.dao.GatherNoticeDao;
import com.selbenex.seemore.db.dao.GiftReadDao;
import com.selbenex.seemore.db.dao.SearchDao;
import com.selbenex.seemore.db.dao.SiteNoticeDao;

public abstract class SeeMoreDatabase extends RoomDatabase {
    private static SeeMoreDatabase INSTANCE;

    public abstract FriendDao friendDao();
    public abstract GatherNoticeDao gatherNoticeDao();
    public abstract SiteNoticeDao siteNoticeDao();
    public abstract SearchDao searchDao();
    public abstract GiftReadDao giftReadDao();

    public static SeeMoreDatabase getInstance(Context context) {
        // The lock wraps the null check, so two threads calling at once still get a single
        // instance; every call takes the lock, even after creation.
        synchronized (SeeMoreDatabase.class) {
            if (INSTANCE == null) {
                // Uses the application context so the held instance does not keep an Activity
                // alive; allowMainThreadQueries lets DAO calls run on the UI thread without Room's
                // thread check throwing.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), SeeMoreDatabase.class, "app.db")
                        .allowMainThreadQueries()
                        .addMigrations(migration1_2())
                        .build();
            }
            return INSTANCE;
        }
    }

    public static FriendDao getFriendDao(Context context){
        // Each static getter returns the DAO of the shared instance, creating the database on
        // first call.
        return getInstance(context).friendDao();
    }

    public static SearchDao getSearchDao(Context context){
        return getInstance(context).searchDao();
    }

    public static GatherNoticeDao getGatherNoticeDao(Context context) { return getInstance(context).gatherNoticeDao(); }

    public static SiteNoticeDao getSiteNoticeDao(Context context){
        return getInstance(context).siteNoticeDao();
    }

    public static GiftReadDao getGiftReadDao(Context context){
        return getInstance(context).giftReadDao();
    }

    /**
     * The resulting tables have to match the schema checked when the database opens, or opening
     * throws IllegalStateException; existing friend rows get isSuper 0 from the column default.
     */
    private static Migration migration1_2(){
        return new Migration(1,2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE `search_history` (`text` TEXT NOT NULL, `createDate` INTEGER NOT NULL, PRIMARY KEY(`text`))");
                database.execSQL("CREATE TABLE `gift_read` ( `giftId` INTEGER NOT NULL,`type` TEXT NOT NULL,PRIMARY KEY(`giftId`))");
                database.execSQL("ALTER TABLE `friend` ADD COLUMN `isSuper` INTEGER DEFAULT 0 NOT NULL");
            }
        };
    }
}
