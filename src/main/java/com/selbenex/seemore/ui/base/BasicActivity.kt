/*
 * Base for every screen. On create it registers with ActivityManager, makes the status bar
 * transparent, then runs the subclass hooks; on destroy it unregisters. It implements BaseView
 * with one shared LoadingDialog for the loading and uploading texts, a toast for errors, and an
 * empty-state overlay built by showNoResultIn on the content view. Hiding the keyboard on outside
 * taps stays off until a subclass calls needControlInput.
 */
package com.selbenex.seemore.ui.base

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.utils.ActivityManager
import com.selbenex.seemore.widget.LoadingDialog
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * 所有Activity的基类：onCreate 依次调用 beforeInitView、initView；布局由子类自己设置
 */
abstract class BasicActivity : RxAppCompatActivity(), BaseView {

    private var controlInput = false
    private val loadingDialog by lazy { LoadingDialog() }

    abstract fun getLayout(): Int

    abstract fun initView()

    open fun beforeInitView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
        // 标题栏自己留出状态栏的高度
        BarUtils.transparentStatusBar(this)
        beforeInitView()
        initView()
    }

    override fun onDestroy() {
        ActivityManager.removeActivity(this)
        super.onDestroy()
    }

    /**
     * 点击输入框以外的地方时收起软键盘
     */
    protected fun needControlInput() {
        controlInput = true
    }

    fun hideKeyboard() {
        KeyboardUtils.hideSoftInput(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val focus = currentFocus
        // Checked only on ACTION_DOWN and only while an EditText holds focus. The event still goes
        // to super below, so the tap itself is not consumed.
        if (controlInput && ev?.action == MotionEvent.ACTION_DOWN && focus is EditText) {
            val rect = Rect()
            // The global visible rect and rawX/rawY are both screen coordinates. With the field at
            // (0,100)-(1080,220), a tap at (500,600) falls outside and hides the keyboard.
            focus.getGlobalVisibleRect(rect)
            if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) hideKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun showLoading() {
        loadingDialog.show(supportFragmentManager, R.string.loading)
    }

    override fun showUpload() {
        loadingDialog.show(supportFragmentManager, R.string.uploading)
    }

    override fun dismissLoading() {
        loadingDialog.dismiss()
    }

    override fun showError(error: Throwable) {
        ToastUtils.showShort(error.message ?: "未知错误")
    }

    override fun showNoResult(image: Int, message: Int, retry: Boolean) {
        showNoResultIn(findViewById(android.R.id.content), image, message, retry)
    }
}

/**
 * 在 parent 上盖一层 layout_no_data；retry 为 true 时点击它就移除，回到原页面重试
 */
internal fun showNoResultIn(parent: ViewGroup?, image: Int, message: Int, retry: Boolean) {
    parent ?: return
    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_no_data, parent, false)
    view.findViewById<TextView>(R.id.noData)?.run {
        setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0)
        setText(message)
    }
    // Without retry the overlay stays. Each call adds another overlay on top, as the last child.
    if (retry) view.setOnClickListener { parent.removeView(it) }
    parent.addView(view)
}
