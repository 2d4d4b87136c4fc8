/*
 * Declares bulk insert and delete of typed gift ids, plus lookup by type string.
 */
package com.selbenex.seemore.db.dao

import com.selbenex.seemore.db.entity.GiftReadeId

interface GiftReadDao {

    fun insert(list: List<GiftReadeId>)

    fun delete(list: List<GiftReadeId>)

    fun deleteAll()

    fun find(type: String):List<GiftReadeId>
}
