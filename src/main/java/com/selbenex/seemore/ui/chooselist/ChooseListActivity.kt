/*
 * Edits either one industry or a set of tags, depending on the ChooseType extra, and reports a
 * save to the caller with RESULT_OK and no data. initView picks the title and the adapter mode,
 * then asks the presenter for the list. setIndustries or setTags marks the entries whose ids came
 * in the "id" extra before giving the list to the adapter. Save sends the adapter's selection to
 * the presenter and waits for saveSuccess or saveFailure. Both back paths compare the selection
 * with the passed ids and ask before discarding a change.
 */
package com.selbenex.seemore.ui.chooselist

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.ChooseListAdapter
import com.selbenex.seemore.bean.IndustryEntity
import com.selbenex.seemore.bean.TagEntity
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.enums.ChooseType
import com.selbenex.seemore.ui.base.BaseMVPTitleActivity
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleRightItemFactory

class ChooseListActivity : BaseMVPTitleActivity<ChooseListPresenter>(), ChooseListContract.ChooseListView {

    companion object {

        /**
         * id holds the preselected ids: Industry uses only the first element and Tag uses all of
         * them, and an empty array means nothing is preselected. The result comes back under
         * Constants.userInfoCode.
         */
        fun start(starter: Fragment, chooseType: ChooseType, id: Array<Long>) {
            starter.startActivityForResult(Intent(starter.context, ChooseListActivity::class.java).apply {
                putExtra("chooseType", chooseType)
                putExtra("id", id)
            }, Constants.userInfoCode)
        }
    }

    private lateinit var chooseType: ChooseType
    /**
     * Assigned in getProvider and reused in initView to set the title, so getProvider has to run
     * first or this lateinit access throws.
     */
    private lateinit var provider: UniversalTitleProvider
    private val adapter: ChooseListAdapter by lazy { ChooseListAdapter() }

    override fun getPresenter(): ChooseListPresenter {
        return ChooseListPresenter(this)
    }

    override fun getProvider(): BaseTitleViewProvider {
        provider = UniversalTitleProvider(this, "") {
            onBackPressed()
        }
        provider.setRightItem(UniversalTitleRightItemFactory.createTextItem(this, R.string.save) {
            onSave()
        })

        return provider
    }

    override fun initView() {
        super.initView()
        chooseType = intent.getSerializableExtra("chooseType") as ChooseType
        provider.setTitle(
            when (chooseType) {
                ChooseType.Industry -> "行业"
                ChooseType.Tag -> "标签"
            }
        )
        findViewById<RecyclerView>(R.id.chooseList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chooseList).adapter = adapter
        // Adapter mode as a number: 0 for Industry, 1 for Tag.
        adapter.chooseType = when (chooseType) {
            ChooseType.Industry -> 0
            ChooseType.Tag -> 1
        }
        loadData()
    }

    private fun loadData() {
        when (chooseType) {
            ChooseType.Industry -> mPresenter.getIndustries()
            ChooseType.Tag -> mPresenter.getTags()
        }
    }

    override fun setTags(tags: List<TagEntity>) {
        val id = intent.getSerializableExtra("id") as Array<*>
        // If either list is empty, nothing is marked and the tags go to the adapter as loaded.
        if (tags.isNotEmpty() && id.isNotEmpty()) {
            // For each preselected id, the tags are scanned and the first one with an equal id is
            // marked; return@forEach then leaves the outer lambda and moves on to the next id. For
            // example, ids [3, 7] against tags with ids 1, 3, 7 marks the second and third tags,
            // and an id with no match is skipped.
            id.forEach { preselectedId ->
                tags.forEachIndexed { index, tagEntity ->
                    if (preselectedId == tagEntity.id) {
                        tags[index].chosen = true
                        return@forEach
                    }
                }
            }
        }
        adapter.setNewData(tags)
    }

    override fun setIndustries(industries: List<IndustryEntity>) {
        val id = intent.getSerializableExtra("id") as Array<*>
        if (id.isNotEmpty()) {
            // Only id[0] counts, and a null first element matches nothing. Each matching industry
            // is flagged, and adapter.chosen is set to the last match.
            industries.filter { item ->
                id[0]?.let { preselectedId ->
                    item.id == preselectedId
                } ?: false
            }.forEach { item ->
                adapter.chosen = item
                item.chosen = true
            }
        }
        adapter.setNewData(industries)
    }

    /**
     * Nothing is sent without a selection: Industry needs a non-null result and Tag needs a
     * non-empty list; otherwise a toast asks the user to choose. The loading indicator stays until
     * saveSuccess or saveFailure dismisses it.
     */
    private fun onSave() {
        when (chooseType) {
            ChooseType.Industry -> {
                if (adapter.getIndustriesResult() != null) {
                    showLoading()
                    mPresenter.updateIndustry(adapter.getIndustriesResult()!!)
                } else {
                    ToastUtils.showShort("请选择行业后保存")
                }
            }
            ChooseType.Tag -> {
                if (adapter.getTagResult().isEmpty()) {
                    ToastUtils.showShort("请选择标签后保存")
                } else {
                    mPresenter.updateTags(adapter.getTagResult())
                    showLoading()
                }
            }
        }
    }

    override fun onBackPressed() {
        when (chooseType) {
            ChooseType.Industry -> {
                val id = intent.getSerializableExtra("id") as Array<*>
                if (id.isNotEmpty()) {
                    // With a preselected industry, any different result id, including null for no
                    // selection, counts as a change and opens the confirmation instead of leaving.
                    if (id[0] != adapter.getIndustriesResult()?.id) {
                        showConfirm()
                        return
                    }
                } else {
                    if (adapter.getIndustriesResult() != null) {
                        showConfirm()
                        return
                    }
                }
            }
            ChooseType.Tag -> {
                val id = intent.getSerializableExtra("id") as Array<*>
                if (id.isNotEmpty()) {
                    val tags = adapter.getTagResult()
                    // Collects the chosen tag ids in the adapter's order, with null for a null
                    // entry, so they can be compared with the passed ids.
                    val ids = arrayOfNulls<Long>(tags.size)
                    tags.forEachIndexed { index, tagEntity ->
                        ids[index] = tagEntity?.id
                    }
                    if (ids.size != id.size) {
                        showConfirm()
                        return
                    }
                    // The comparison is positional: passed [3, 7] against chosen [7, 3] has equal
                    // size but differs at index 0, so it still asks for confirmation.
                    id.forEachIndexed { index, preselectedId ->
                        if (preselectedId != ids[index]) {
                            showConfirm()
                            return
                        }
                    }
                } else {
                    if (adapter.getTagResult().isNotEmpty()) {
                        showConfirm()
                        return
                    }
                }
            }
        }
        // Reached only when the selection matches the passed ids; it leaves without setting a
        // result.
        super.onBackPressed()
    }

    private fun showConfirm() {
        // One callback calls finish() directly, which does not pass through onBackPressed again,
        // so the dialog is not shown a second time; the other callback does nothing and keeps the
        // screen open.
        ConfirmPop(
            this, "提示", when (chooseType) {
                ChooseType.Industry -> "是否放弃已修改的行业资料"
                ChooseType.Tag -> "是否放弃已修改的标签资料"
            }, "确定", "取消", {
                finish()
            }) {}.show()
    }

    override fun saveSuccess() {
        dismissLoading()
        // No data is attached; the caller only learns that the save went through.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun saveFailure() {
        // The activity stays open with the selection intact, so the user can save again.
        dismissLoading()
        ToastUtils.showShort("提交失败，请稍后重试")
    }

    override fun getLayout(): Int = R.layout.activity_choose_list
}
