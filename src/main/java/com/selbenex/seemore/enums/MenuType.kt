/*
 * Nine menu entry kinds as plain constants without fields.
 */
package com.selbenex.seemore.enums

enum class MenuType {
    UserInfo,
    Home,
    VIPActivation,
    GiftBox,
    CardActivation,
    DiamondAccount,
    Settings,
    PartnerCenter,  //合作伙伴中心
    ViewMessage  //我的消息
}
