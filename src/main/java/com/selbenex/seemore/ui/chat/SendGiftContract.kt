/*
 * Declares the gift-sending screen's contract: the presenter searches gifts and sites by text,
 * loads recommended and recent gifts for an id and loads hot search terms, and each request has a
 * matching view callback that receives the result.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.HotSearchEntity
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

import java.util.ArrayList

import kotlin.Pair

interface SendGiftContract {

    interface Presenter : BasePresenter {
        fun search(content: String, friendId: Long)
        fun loadRecommend(id: Long)
        fun loadRecent(id: Long)
        fun loadHotSearch()
    }

    interface SendGiftView : BaseView {
        /**
         * Either half of the pair may be null; SendGiftPresenter sends both as null when the
         * search fails.
         */
        fun searchResult(data: Pair<BasePageEntity<NewGiftEntity>?, BasePageEntity<SiteEntity>?>)
        fun recommendData(data: ArrayList<NewGiftEntity>)
        fun recentData(data: ArrayList<NewGiftEntity>)
        fun setHot(data: ArrayList<HotSearchEntity>)

    }

}
