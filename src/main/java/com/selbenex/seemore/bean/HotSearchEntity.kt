package com.selbenex.seemore.bean

/**
 * 热门搜索词
 */
data class HotSearchEntity(override val content: String = "") : SearchItem
