package com.selbenex.seemore.bean

/**
 * 礼物订单（收到或送出的礼物）
 * nameStatus：-1、0 已注销，1 已解除匹配，2 默认名，3 正常
 */
data class GiftEntity(
    val id: Long = 0,
    val nameStatus: Int = 0,
    val giverId: Long = 0,
    val giverName: String = "",
    val acceptName: String = "",
    val acceptDefaultName: String = "",
    val createDate: Long = 0,
    val finishDate: Long = 0,
    val name: String = "",
    val money: Double = 0.0,
    val pic: String = "",
    val siteId: Long = 0,
    val siteName: String = "",
    val sitemsg: String = "",
    val siteMethod: String = "",
    val orderNo: String = "",
    val status: String = "",
    val method: String? = null,
    val tableNumber: String? = null,
    val code: String? = null,
    val type: String? = null,
    val extra: String? = null,
    val expressName: String? = null,
    val expressPhone: String? = null,
    val expressAddress: String? = null,
    val remark: String? = null,
    val expressMsg: String? = null,
    val records: List<Record>? = null
) {
    /**
     * 礼物进度记录
     */
    data class Record(val content: String = "")
}
