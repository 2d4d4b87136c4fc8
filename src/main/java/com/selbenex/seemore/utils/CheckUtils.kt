package com.selbenex.seemore.utils

/**
 * 表单校验
 */
object CheckUtils {

    // 大陆手机号：1开头的11位数字
    fun isMobileNumber(s: String): Boolean = Regex("1[3-9]\\d{9}").matches(s)

    // 短信验证码：4到6位数字
    fun verificationCodeRight(s: String): Boolean = Regex("\\d{4,6}").matches(s)

    // 密码：6-16位字母或数字
    fun passwordRight(s: String): Boolean = Regex("[A-Za-z0-9]{6,16}").matches(s)
}
