/*
 * Declares saving one search history entry, listing all entries and deleting a given batch.
 */
package com.selbenex.seemore.db.dao

import com.selbenex.seemore.bean.SearchHistory

interface SearchDao {
    fun insert(history: SearchHistory)

    fun deleteAll(items: List<SearchHistory>)

    fun findAll(): List<SearchHistory>
}
