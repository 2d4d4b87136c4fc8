/*
 * Declares the friend table's operations: inserts that replace on conflict, updates and deletes of
 * one entity or a list, and lookups by user or by key.
 */
package com.selbenex.seemore.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.selbenex.seemore.bean.FriendEntity;

import java.util.List;

@Dao
public interface FriendDao {

    /**
     * A clash with an existing row replaces that row, so this also serves as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FriendEntity friendEntity);

    @Update
    public void updateFriend(FriendEntity friendEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FriendEntity> friends);

    @Delete
    void delete(FriendEntity friend);

    @Delete
    void deleteFriends(List<FriendEntity> friends);

    @Update
    public void updateFriends(List<FriendEntity> friends);

    @Query("select * from friend where userId = :userId")
    List<FriendEntity> findAll(long userId);

    /**
     * Returns null when no row has this key.
     */
    @Query("select * from friend where `key` = :key")
    FriendEntity findFriendById(String key);
}
