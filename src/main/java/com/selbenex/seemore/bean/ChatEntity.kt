/*
 * Chat list item for a multi-type adapter; it always reports item type 0.
 */
package com.selbenex.seemore.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 *
 * @Description     聊天
 */
class ChatEntity : MultiItemEntity {
    override val itemType: Int
        get() = 0

}
