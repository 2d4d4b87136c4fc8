/*
 * Loads the gift-sending screen's data and forwards each result to the nullable view. Every method
 * subscribes a MySubscriber to a repository observable. On failure, the three list loaders send an
 * empty ArrayList and the search sends a pair of nulls, so the view still gets a callback. A null
 * success reply, however, produces none. The presenter keeps no state besides the view reference.
 */
package com.selbenex.seemore.ui.chat

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.HotSearchEntity
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.model.repository.CodeRepository
import com.selbenex.seemore.model.repository.GatherRepository
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.retrofit.MySubscriber

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.ArrayList

import kotlin.Pair

class SendGiftPresenter(private var mView: SendGiftContract.SendGiftView?) :
    SendGiftContract.Presenter {

    /**
     * The gift query receives both the text and friendId, but the site query receives only the
     * text; the two pages come back together as one Pair.
     */
    override fun search(content: String, friendId: Long) {
        // zip emits only once both requests succeed. If either fails, the view gets empty results.
        Observable.zip(
            GiftRepository.giftList(content, friendId),
            GatherRepository.siteList(content),
            BiFunction<BasePageEntity<NewGiftEntity>, BasePageEntity<SiteEntity>, Pair<BasePageEntity<NewGiftEntity>, BasePageEntity<SiteEntity>>> { resultA, resultB -> Pair(resultA, resultB) })
            .subscribe(object :
                MySubscriber<Pair<BasePageEntity<NewGiftEntity>, BasePageEntity<SiteEntity>>?>() {
                // A null zipped result produces no view callback, unlike the error path.
                override fun next(data: Pair<BasePageEntity<NewGiftEntity>, BasePageEntity<SiteEntity>>?) {
                    data?.let {
                        mView?.searchResult(it)
                    }

                }

                // As the other loaders push empty lists, a failed search shows no results.
                override fun error(error: Throwable) {
                    mView?.searchResult(Pair(null, null))
                }

            })
    }

    override fun loadHotSearch() {
        // Hot search terms take no parameters, and a failure falls back to an empty list.
        CodeRepository.hotSearch().subscribe(object : MySubscriber<ArrayList<HotSearchEntity>>() {
            override fun next(data: ArrayList<HotSearchEntity>?) {
                data?.let {
                    mView?.setHot(it)
                }
            }

            override fun error(error: Throwable) {
                mView?.setHot(arrayListOf())
            }

        })
    }

    /**
     * id is passed straight to the repository; loadRecent has the same flow and differs only in
     * endpoint and view callback.
     */
    override fun loadRecommend(id: Long) {
        GiftRepository.recommendGiftList(id)
            .subscribe(object : MySubscriber<ArrayList<NewGiftEntity>>() {
                override fun next(data: ArrayList<NewGiftEntity>?) {
                    data?.let {
                        mView?.recommendData(it)
                    }

                }

                override fun error(error: Throwable) {
                    mView?.recommendData(arrayListOf())
                }

            })
    }

    /**
     * Mirrors loadRecommend, but delivers results through recentData, with an empty list on
     * failure.
     */
    override fun loadRecent(id: Long) {
        GiftRepository.recentGiftList(id)
            .subscribe(object : MySubscriber<ArrayList<NewGiftEntity>>() {
                override fun next(data: ArrayList<NewGiftEntity>?) {
                    data?.let {
                        mView?.recentData(it)
                    }
                }

                override fun error(error: Throwable) {
                    mView?.recentData(arrayListOf())
                }

            })
    }

}
