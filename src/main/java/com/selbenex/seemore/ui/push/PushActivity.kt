/*
 * Settings screen whose three switches mirror the boolean keys "NOTIFICATION", "PREVIEW" and
 * "SHOCK" in SPUtils' default store. initView first loads each stored value, with true when the
 * key is absent, into its switch. Only after that does it attach listeners, so each later toggle
 * writes its new state back at once.
 */
package com.selbenex.seemore.ui.push

import android.content.Context
import android.content.Intent
import android.widget.Switch

import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider

class PushActivity : BaseActivity() {

    /**
     * Built on first use; the title bar's back action just closes this screen.
     */
    private val provider by lazy {
        UniversalTitleProvider(this, "推送通知") {
            finish()
        }
    }

    override fun getProvider(): BaseTitleViewProvider = provider

    override fun initView() {
        super.initView()
        val notification = SPUtils.getInstance().getBoolean("NOTIFICATION", true)
        val preview = SPUtils.getInstance().getBoolean("PREVIEW", true)
        val shock = SPUtils.getInstance().getBoolean("SHOCK", true)

        // Listeners are not attached yet, so restoring the saved state here writes nothing back.
        findViewById<Switch>(R.id.switchNotification).isChecked = notification
        findViewById<Switch>(R.id.switchPreview).isChecked = preview
        findViewById<Switch>(R.id.switchShock).isChecked = shock

        findViewById<Switch>(R.id.switchNotification).setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtils.getInstance().put("NOTIFICATION", isChecked)
        }

        findViewById<Switch>(R.id.switchPreview).setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtils.getInstance().put("PREVIEW", isChecked)
        }

        findViewById<Switch>(R.id.switchShock).setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtils.getInstance().put("SHOCK", isChecked)
        }

    }

    override fun getLayout(): Int = R.layout.activity_push

    companion object {
        /**
         * Needs no extras, since the screen reads all of its state from SPUtils.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PushActivity::class.java))
        }
    }
}
