/*
 * Lets the user pick a gender and returns it to the caller as the "gender" Int extra of a
 * RESULT_OK result: 1 for the male row and 0 for the female row. The caller starts it with one of
 * the start helpers and passes the current value. beforeInitView copies that value into the gender
 * field, and initView draws a tick to the right of the matching row. Tapping either row sets the
 * result and finishes at once, while the title's back action finishes with no result set.
 */
package com.selbenex.seemore.ui.choosegender

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.widget.TextView
import com.selbenex.seemore.R
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider

class ChooseGenderActivity : BaseActivity() {

    companion object {
        /**
         * Only an Activity context can receive the result; with any other Context the as? cast
         * yields null and nothing is started.
         */
        fun start(context: Context, gender: Int) {
            val intent = Intent(context, ChooseGenderActivity::class.java)
            intent.putExtra("gender", gender)
            (context as? Activity)?.startActivityForResult(intent, Constants.chooseGenderCode)
        }

        fun start(fragment: Fragment, gender: Int) {
            val intent = Intent(fragment.context, ChooseGenderActivity::class.java)
            intent.putExtra("gender", gender)
            fragment.startActivityForResult(intent, Constants.chooseGenderCode)
        }
    }

    private var gender: Int = -1

    override fun getProvider(): BaseTitleViewProvider {
        return UniversalTitleProvider(this, "性别") {
            finish()
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // A missing extra falls back to -1. The when in initView reads this field, so the field
        // must be set before it runs.
        gender = intent.getIntExtra("gender", -1)
    }

    override fun initView() {
        super.initView()

        // Only 0 and 1 are drawn, so any other value, such as the -1 default, leaves both rows
        // without a tick.
        when (gender) {
            0 -> {
                val drawable: Drawable = getDrawable(R.drawable.ic_tick)
                findViewById<TextView>(R.id.female)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
            1 -> {
                val drawable: Drawable = getDrawable(R.drawable.ic_tick)
                findViewById<TextView>(R.id.male)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
        }

        // These codes mirror the when above: male returns 1 and female returns 0, so reopening
        // with the returned value ticks the same row.
        findViewById<TextView>(R.id.male).setOnClickListener {
            val intent = Intent()
            intent.putExtra("gender", 1)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<TextView>(R.id.female).setOnClickListener {
            val intent = Intent()
            intent.putExtra("gender", 0)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun getLayout(): Int = R.layout.activity_choose_gender
}
