package com.selbenex.seemore.bean

/**
 * 消费记录，time为毫秒时间戳
 */
data class ConsumptionRecordEntity(val time: Long = 0, val title: String = "")
