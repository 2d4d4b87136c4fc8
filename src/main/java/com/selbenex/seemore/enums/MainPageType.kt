package com.selbenex.seemore.enums

/**
 * Eight main page kinds, each with a Chinese display name in pageName, so GIFT_BOX shows 礼物箱.
 */
enum class MainPageType(val pageName: String) {
    MATCH_FRIENDS("配对"),
    GATHERING_POINT("聚点"),
    MEMBER_CENTER("会员中心"),
    GIFT_BOX("礼物箱"),
    CARD_ACTIVATION("实体卡激活"),
    DIAMOND_ACCOUNT("心钻账户"),
    SETTING("设置"),
    NOVICE_GUIDANCE("新手引导"),
}
