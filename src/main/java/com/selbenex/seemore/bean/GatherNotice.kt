/*
 * key is set once at construction, so userId 7 and id 3 give "7_3" even if either changes later.
 */
package com.selbenex.seemore.bean

/**
 * 聚点公告的已读记录（Room），id 为聚点id，key 为主键
 */
class GatherNotice(
    var userId: Long = 0,
    var id: Long = 0,
    var notice: String? = null,
    var isRead: Boolean = false
) {
    var key: String = "${userId}_$id"
}
