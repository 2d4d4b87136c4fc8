package com.selbenex.seemore.bean

/**
 * 场所桌号
 */
data class SeatEntity(val id: Long = 0, val code: String = "")
