/*
 * Declares gather notice storage: a lookup by gather id and user id together, a replacing insert,
 * an update and a delete.
 */
package com.selbenex.seemore.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.selbenex.seemore.bean.GatherNotice;

@Dao
public interface GatherNoticeDao {

    /**
     * Both ids must match, and the result is a single notice rather than a list.
     */
    @Query("select * from gather_notice where gatherId = :gatherId and userId = :userId")
    GatherNotice find(long gatherId , long userId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GatherNotice gatherNotice);

    @Update
    void update(GatherNotice gatherNotice);

    @Delete
    void delete(GatherNotice gatherNotice);
}
