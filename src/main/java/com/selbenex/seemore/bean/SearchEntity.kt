/*
 * Query body for paged lists. columns and order start as empty lists, so they are always sent,
 * while search and friendId are dropped until set.
 */
package com.selbenex.seemore.bean

/**
 * 分页查询条件（Gson序列化为请求体，null字段不发送）
 */
class SearchEntity {
    var page: Int = 0
    var pageSize: Int = 0
    var search: String? = null
    var friendId: Long? = null
    var columns: ArrayList<Columns> = ArrayList()
    var order: ArrayList<Order> = ArrayList()

    /**
     * 过滤条件，type 为空时按字符串处理
     */
    class Columns(val property: String, val value: String, val type: String? = null)

    /**
     * 排序，direction 为 ASC 或 DESC
     */
    class Order {
        var property: String = ""
        var direction: String = ""
    }
}
