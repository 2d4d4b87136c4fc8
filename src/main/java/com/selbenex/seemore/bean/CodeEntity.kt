package com.selbenex.seemore.bean

import com.google.gson.annotations.SerializedName

/**
 * 激活码，phone为使用者手机号
 */
data class CodeEntity(
    val code: String = "",
    @SerializedName(value = "used", alternate = ["isUsed"])
    val isUsed: Boolean = false,
    val phone: String = ""
)
