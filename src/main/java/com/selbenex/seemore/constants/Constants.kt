/*
 * Collects the string keys, request and result codes, and gift-handling values that are shared
 * across the app, as compile-time constants in one object.
 */
package com.selbenex.seemore.constants

object Constants {
    /**
     * Values are looked up by a key's exact text, so changing that text means anything stored
     * under the old text is no longer found.
     */
    const val spUserId = "USER_ID"
    const val spPassword = "PASSWORD"
    const val spPhone = "PHONE"
    const val spPushNotification = "NOTIFICATION"
    const val spPushShock = "SHOCK"
    const val spPushPreview = "PREVIEW"


    /**
     * 标识：第一次进入app
     */
    const val guide = "GUIDE"

    /**
     * 设置项：密钥
     */
    const val appToken = "TOKEN"
    /**
     * 设置项：用户信息
     */
    const val appUser = "USER"
    /**
     * 设置项：imToken
     */
    const val imToken = "IM_TOKEN"

    /**
     * The L suffix makes this a Long constant rather than an Int.
     */
    const val traceServiceId = 201702L

    //选取图片
    const val pickImageCode = 10001
    //选择性别
    const val chooseGenderCode = 10002
    //自动匹配
    const val matchCode = 10003
    //聊天
    const val toChat = 10004
    //区域
    const val region = 10005

    //下载更新
    const val downloadApkId = "DOWNLOAD_APK_ID"

    /**
     * 返回code
     */
    //获取用户信息后返回
    const val userInfoCode = 1002
    /**
     * Result codes 999 and 998 differ from userInfoCode 1002 and from the request codes 10001 to
     * 10005, so a comparison against any one of these codes matches only that case.
     */
    const val result_unmatch = 999
    const val result_region = 998


    //设置项：配置
    const val settingGender = "GENDER"
    const val settingRegion = "REGION"
    const val settingDistanceMax = "MAX_DISTANCE"
    const val settingAgeMin = "MIN_AGE"
    const val settingAgeMax = "MAX_AGE"
    const val settingRangeSelectionMode = "RANGE_MODE"
    const val giftTake = "TAKE"                   // 自取
    const val giftExpress = "EXPRESS"             // 快递
    const val giftElectronicCode = "ELECTRONIC_CODE" // 电子码
    const val giftSendToTake = "SEND2TAKE"        // 送礼转自取
    const val giftSend = "SEND"                   // 送礼
}
