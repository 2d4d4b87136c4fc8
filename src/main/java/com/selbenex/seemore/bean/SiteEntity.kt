package com.selbenex.seemore.bean

import com.google.gson.annotations.SerializedName
import com.selbenex.seemore.inter.SendGiftResult

/**
 * 场所
 */
data class SiteEntity(
    val id: Long = 0,
    val name: String = "",
    val pic: String = "",
    val logo: String = "",
    val introduce: String? = null,
    /** 公告 */
    val affiche: String? = null,
    /** 场所是否开放 */
    @SerializedName(value = "status", alternate = ["isStatus"])
    val isStatus: Boolean = false
) : SendGiftResult {
    /** 是否选中（本地状态） */
    var isChecked: Boolean = false
}
