package com.selbenex.seemore.bean

/**
 * 联系人列表
 */
data class ContactsEntity(
    val id: Long,
    val nickname: String,
    val userAvatar: String,
    val anonymous: String,
    val anonymousAvatar: String,
    val mathTime: String,
    val decryption: Boolean,
    val unread: Boolean
)
