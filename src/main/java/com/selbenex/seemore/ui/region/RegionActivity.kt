/*
 * Drill-down region picker in which each level is a new instance of this activity, started for
 * result. Without a "region" extra it lists RegionHelper's top-level regions, and otherwise the
 * children of that region. Picking a "COUNTY" entry or an id -1 entry ends the chain by returning
 * an id under "data" with Constants.result_region. Any other pick opens the next level. When a
 * deeper level returns "data", onActivityResult passes that intent to its own caller and finishes,
 * so the choice bubbles up to the screen that opened the first level.
 */
package com.selbenex.seemore.ui.region

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.RegionAdapter
import com.selbenex.seemore.bean.RegionEntity
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.ui.base.BaseMVPTitleActivity
import com.selbenex.seemore.utils.RegionHelper
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider

class RegionActivity : BaseMVPTitleActivity<RegionPresenter>(), RegionContract.RegionView {
    private val adapter by lazy { RegionAdapter() }
    private var region: RegionEntity? = null
    private lateinit var provider: UniversalTitleProvider
    private var title = "地区"

    override fun getPresenter(): RegionPresenter = RegionPresenter(this)

    /**
     * Each call builds a new provider and overwrites the field; back goes through onBackPressed.
     */
    override fun getProvider(): BaseTitleViewProvider {
        provider = UniversalTitleProvider(this, title) {
            onBackPressed()
        }
        return provider
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Stays null when opened from the Fragment overload, which marks the top level.
        region = intent.getParcelableExtra("region")
    }

    override fun initView() {
        super.initView()

        // Top level shows the full region list, otherwise the children of the chosen region
        if (region == null) {
            adapter.setNewData(RegionHelper.regionList?.region)
        } else {
            adapter.setNewData(region?.children)
        }


        findViewById<RecyclerView>(R.id.regionRecycler).adapter = adapter

        // A span count of 1 makes the grid a plain single-column vertical list.
        findViewById<RecyclerView>(R.id.regionRecycler).layoutManager = GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false)

        adapter.onRegionChosen = {
            if (it.id == -1 || it.type == "COUNTY") {
                val intent = Intent()
                if (it.id == -1) {
                    intent.putExtra("data", region?.id)
                } else {
                    intent.putExtra("data", it.id)
                }
                setResult(Constants.result_region, intent)
                finish()
            } else {
                // Opened for result, so this level can forward the child's choice in
                // onActivityResult.
                RegionActivity.start(this, it)
            }

        }

    }

    /**
     * Request and result codes go unchecked. A child closed with back returns no data, so this
     * level stays open, while any intent carrying "data" is passed straight up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        if (data.hasExtra("data")) {
            setResult(Constants.result_region, data)
            finish()
        }
    }

    override fun getLayout(): Int = R.layout.activity_region

    companion object {
        fun start(fragment: Fragment) {
            // Opens the top level, with no "region" extra, so the full list is shown.
            fragment.startActivityForResult(Intent(fragment.context, RegionActivity::class.java), Constants.region)
        }

        fun start(context: Activity, region: RegionEntity) {
            val intent = Intent(context, RegionActivity::class.java)
            intent.putExtra("region", region)
            context.startActivityForResult(intent, Constants.region)
        }
    }

}
