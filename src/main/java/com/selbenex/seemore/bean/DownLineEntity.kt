package com.selbenex.seemore.bean

/**
 * 下线，integral为昨日增加积分，reward为提成奖励积分
 */
data class DownLineEntity(val phone: String = "", val integral: Int = 0, val reward: Int = 0)
