package com.selbenex.seemore.event

import com.selbenex.seemore.bean.FriendEntity

/**
 * Holds an optional FriendEntity plus user and friend ids, defaulting to null, 0L and 0L.
 */
class ToChatEvent(val friendEntity: FriendEntity? = null, val userId: Long = 0L, val friendId: Long = 0L)
