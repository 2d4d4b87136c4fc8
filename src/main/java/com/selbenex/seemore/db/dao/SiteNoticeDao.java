/*
 * Contract for writing site notices and fetching one by notice id and user id.
 */
package com.selbenex.seemore.db.dao;

import com.selbenex.seemore.bean.SiteNotice;

public interface SiteNoticeDao {

    void insert(SiteNotice notice);

    void delete(SiteNotice notice);

    void update(SiteNotice notice);

    SiteNotice find(long id, long userId);
}
