package com.selbenex.seemore.bean

/**
 * 登录账号记录，time为毫秒时间戳
 */
data class LimitEntity(val account: String = "", val time: Long = 0)
