package com.selbenex.seemore.bean

/**
 * 积分明细，各字段按原样显示
 */
data class PointsDetailsEntity(val createDate: String = "", val content: String = "", val num: String = "")
