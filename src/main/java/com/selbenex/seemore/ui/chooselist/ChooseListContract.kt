/*
 * Pairs a presenter that loads industries or tags and submits a chosen industry or tag list with a
 * view that shows those lists and receives saveSuccess or saveFailure once a submit ends.
 */
package com.selbenex.seemore.ui.chooselist

import com.selbenex.seemore.bean.IndustryEntity
import com.selbenex.seemore.bean.TagEntity
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface ChooseListContract {

    interface Presenter : BasePresenter {

        fun getIndustries()

        fun getTags()

        fun updateTags(tags: ArrayList<TagEntity>)

        fun updateIndustry(industry: IndustryEntity)

    }

    interface ChooseListView : BaseView {

        fun setTags(tags: List<TagEntity>)

        fun setIndustries(industries: List<IndustryEntity>)

        fun saveSuccess()

        fun saveFailure()

    }

}
