/*
 * Sends a profile-setup screen's requests to the user and code repositories and reports each
 * result back through the view's callbacks. Every request runs only when the view is an
 * RxAppCompatActivity, and each subscription is bound to that activity's DESTROY event so it stops
 * once the screen is destroyed. Saving tags or an industry ends in saveSuccess or saveFailure,
 * while loading industries or tags ends in setIndustries/setTags or showError.
 */
package com.selbenex.seemore.ui.chooselist

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.IndustryEntity
import com.selbenex.seemore.bean.TagEntity
import com.selbenex.seemore.model.repository.CodeRepository
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ChooseListPresenter(val mView: ChooseListContract.ChooseListView) :
        ChooseListContract.Presenter {
    override fun updateTags(tags: ArrayList<TagEntity>) {
        val params = HashMap<String, Any>()
        val tagList = ArrayList<Any>()
        // Each tag becomes a map with only its id and name; for two tags the body is {"tags":
        // [{id, name}, {id, name}]}, and an empty list sends an empty array.
        tags.forEach {
            val entityMap = HashMap<String, Any?>()
            entityMap["id"] = it?.id
            entityMap["name"] = it?.name
            tagList.add(entityMap)
        }

        params["tags"] = tagList

        // The smart cast lets the view supply bindUntilEvent; any other view type sends nothing
        // and gets no callback.
        if (mView is RxAppCompatActivity) {
            UserRepository.updateTags(params)
                    .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : MySubscriber<Any>() {
                        // The response body is ignored; any successful emission counts as saved.
                        override fun next(data: Any?) {
                            mView.saveSuccess()
                        }

                        override fun error(error: Throwable) {
                            mView.saveFailure()
                        }
                    })
        }
    }

    override fun updateIndustry(industry: IndustryEntity) {

        if (mView is RxAppCompatActivity) {
            UserRepository.updateIndustry(industry)
                    .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : MySubscriber<Any>() {
                        override fun next(data: Any?) {
                            mView.saveSuccess()
                        }

                        override fun error(error: Throwable) {
                            mView.saveFailure()
                        }
                    })
        }
    }

    override fun getIndustries() {
        if (mView is RxAppCompatActivity) {
            CodeRepository.industries()
                    .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : MySubscriber<BasePageEntity<IndustryEntity>>() {
                        override fun next(data: BasePageEntity<IndustryEntity>?) {
                            // A null page or a null inner list skips setIndustries, so the view
                            // keeps whatever list it had.
                            data?.data?.let { mView.setIndustries(it) }
                        }

                        // Load failures reach the view as an error; it gets no list.
                        override fun error(error: Throwable) {
                            mView.showError(error)
                        }
                    })
        }
    }

    override fun getTags() {
        if (mView is RxAppCompatActivity) {
            CodeRepository.tags()
                    .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : MySubscriber<BasePageEntity<TagEntity>>() {
                        override fun next(data: BasePageEntity<TagEntity>?) {
                            // As with industries, a missing page or list leaves the view
                            // untouched.
                            data?.data?.let { mView.setTags(it) }
                        }

                        override fun error(error: Throwable) {
                            mView.showError(error)
                        }
                    })
        }
    }
}
