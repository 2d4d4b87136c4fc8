/*
 * key is fixed at construction: userId 7 and id 3 give "7_3".
 */
package com.selbenex.seemore.bean

/**
 * 场所公告的已读记录（Room），id 为场所id，key 为主键
 */
class SiteNotice(
    var userId: Long = 0,
    var id: Long = 0,
    var notice: String? = null,
    var isRead: Boolean = false
) {
    var key: String = "${userId}_$id"
}
