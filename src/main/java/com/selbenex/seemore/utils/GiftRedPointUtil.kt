/*
 * Works out which gift lists have unseen gifts. loadAllIds fetches four id lists from the server,
 * and for each one keeps the ids that are not in the local read table for its GiftReadType. It
 * stores those ids and sets the matching flag, then posts UpdateGiftReadEvent. GiftBoxFragment
 * then redraws its dots from the four flags.
 */
package com.selbenex.seemore.utils

import com.blankj.utilcode.util.Utils
import com.selbenex.seemore.bean.GiftRedPointEntity
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.enums.GiftReadType
import com.selbenex.seemore.event.UpdateGiftReadEvent
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import org.greenrobot.eventbus.EventBus

/**
 * 礼物箱红点：服务器给出的礼物id中，去掉本地已经看过的，剩下的就是新礼物
 */
object GiftRedPointUtil {

    /**
     * Shared state read by GiftBoxFragment.updateGiftRed; each flag is true while its id list
     * below is non-empty.
     */
    var newReceivedPoint = false
    var newSentPoint = false
    var oldReceivedPoint = false
    var oldSentPoint = false

    /**
     * Each list is cleared and refilled on every successful load.
     */
    val newReceivedIds = mutableListOf<Long>()
    val newSentIds = mutableListOf<Long>()
    val oldReceivedIds = mutableListOf<Long>()
    val oldSentIds = mutableListOf<Long>()

    fun loadAllIds() {
        // Not bound to any lifecycle; on error nothing changes and the flags from the last load
        // remain.
        GiftRepository.giftRedPoint().subscribe(object : MySubscriber<GiftRedPointEntity>() {
            override fun next(data: GiftRedPointEntity?) {
                data ?: return
                newReceivedPoint = unread(newReceivedIds, data.newReceivedIds, GiftReadType.NewReceive)
                newSentPoint = unread(newSentIds, data.newSendIds, GiftReadType.NewSent)
                oldReceivedPoint = unread(oldReceivedIds, data.oldReceivedIds, GiftReadType.OldReceive)
                oldSentPoint = unread(oldSentIds, data.oldSendIds, GiftReadType.OldSent)
                EventBus.getDefault().post(UpdateGiftReadEvent())
            }

            override fun error(error: Throwable) {
            }
        })
    }

    private fun unread(target: MutableList<Long>, ids: LongArray, type: GiftReadType): Boolean {
        // The read ids come from the Room table for this type at the moment of the call.
        val read = SeeMoreDatabase.getGiftReadDao(Utils.getApp()).find(type.type).map { it.giftId }
        target.clear()
        // For example, server ids [5, 6, 7] with 6 already read leave [5, 7], and the flag becomes
        // true.
        target.addAll(ids.filter { it !in read })
        return target.isNotEmpty()
    }
}
