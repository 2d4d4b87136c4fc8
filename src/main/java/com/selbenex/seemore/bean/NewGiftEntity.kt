package com.selbenex.seemore.bean

import com.google.gson.annotations.SerializedName
import com.selbenex.seemore.inter.SendGiftResult

/**
 * 可赠送的礼物，distance单位为米
 */
data class NewGiftEntity(
    val id: Long = 0,
    val name: String = "",
    val money: Double = 0.0,
    val method: String = "",
    val siteName: String? = null,
    val siteId: Long = 0,
    val introduce: String? = null,
    val version: Int = 0,
    val pics: MutableList<PicEntity> = mutableListOf(),
    val sitePic: String = "",
    val distance: Double = 0.0,
    /** 是否支持对方城市 */
    @SerializedName(value = "isCity", alternate = ["isIsCity"])
    val isIsCity: Boolean = false
) : SendGiftResult
