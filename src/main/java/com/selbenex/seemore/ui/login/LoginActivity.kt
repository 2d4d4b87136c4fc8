/*
 * Runs the login screen: two text watchers enable the login button once the phone and password
 * fields both hold text, and a click validates the trimmed input into the username and password
 * fields. A passed check starts a location request, and its callback hands the stored credentials
 * and location to the presenter. The presenter answers through loginSuccess or loginFailure.
 * Success and two failure codes record the account in preferences and in the device login record
 * before leaving for another screen. When the GUIDE preference is missing or true, a two-page
 * guide overlay is added over the window; the last page's button removes it and stores false.
 */
package com.selbenex.seemore.ui.login

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.baidu.location.BDLocation
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.LimitEntity
import com.selbenex.seemore.listener.SimpleTextWatcher
import com.selbenex.seemore.ui.anonymousidentity.AnonymousIdentityActivity
import com.selbenex.seemore.ui.base.BaseMVPTitleActivity
import com.selbenex.seemore.ui.completematerial.CompleteMaterialActivity
import com.selbenex.seemore.ui.forgetpassword.ForgetPasswordActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.ui.register.RegisterActivity
import com.selbenex.seemore.utils.ActivityManager
import com.selbenex.seemore.utils.BaiduLocationManager
import com.selbenex.seemore.utils.CheckUtils
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.utils.LimitUtil
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.igexin.sdk.PushManager

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow

class LoginActivity : BaseMVPTitleActivity<LoginPresenter>(), LoginContract.LoginView, View.OnClickListener {

    /**
     * Set by the two text watchers; buttonEnable needs both to be true before it enables the login
     * button.
     */
    private var phoneNotEmpty = false
    private var pwdNotEmpty = false

    /**
     * Filled by checkForms from trimmed input; dispatchLocation and storeAccount read them later,
     * so they hold the values from the last click.
     */
    private var username: String = ""
    private var password: String = ""

    /**
     * setIndicator always builds two dots, so this list has to stay at two entries for
     * onPageSelected to find a dot for every page.
     */
    private val guidePages = arrayListOf(R.drawable.image_guide1, R.drawable.image_guide2)

    override fun getPresenter(): LoginPresenter = LoginPresenter(this)

    override fun getProvider(): BaseTitleViewProvider =
        UniversalTitleProvider(this, getString(R.string.login))


    override fun initView() {
        super.initView()
        needControlInput()

        setSelect(findViewById(R.id.loginPhoneEditor), findViewById(R.id.loginPhoneContainer))
        setSelect(findViewById(R.id.loginPasswordEditor), findViewById(R.id.loginPasswordContainer))

        findViewById<TextView>(R.id.loginButton).setOnClickListener(this)
        findViewById<TextView>(R.id.forgetPassword).setOnClickListener(this)
        findViewById<TextView>(R.id.gotoRegister).setOnClickListener(this)

        findViewById<ImageView>(R.id.togglePassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Flips the icon's selected state on every tap, together with the field's masking.
                findViewById<ImageView>(R.id.togglePassword).isSelected = !findViewById<ImageView>(R.id.togglePassword).isSelected

                togglePassword(findViewById(R.id.loginPasswordEditor))
            }
        })

        findViewById<EditText>(R.id.loginPhoneEditor).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                phoneNotEmpty = (s != null) && (s.isNotEmpty())
                buttonEnable()
            }
        })
        findViewById<EditText>(R.id.loginPasswordEditor).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                pwdNotEmpty = (s != null) && (s.isNotEmpty())
                buttonEnable()
            }
        })

        // A missing GUIDE preference counts as true, so the guide shows on first run and on every
        // start until exitGuide stores false.
        if (SPUtils.getInstance().getBoolean("GUIDE", true)) guide()
    }

    private fun guide() {
        // Inflated with no parent because it is added straight to the window's root view as an
        // overlay at the end of guide.
        val guideView = layoutInflater.inflate(R.layout.layout_guide_container, null)
        val viewPager = guideView.findViewById<ViewPager>(R.id.guidePager)
        val indicator = guideView.findViewById<RadioGroup>(R.id.indicator)

        //导航栏可见时，指示条底部边距加上导航栏高度
        val dp10 = SizeUtils.dp2px(10f)
        val layoutParams = indicator.layoutParams as ViewGroup.MarginLayoutParams
        // Example: with a visible navigation bar 48 px high and dp10 at 30 px, the bottom margin
        // is 78 px; without the bar it is 30 px.
        layoutParams.setMargins(0, 0, 0, if (BarUtils.isNavBarVisible(this)) dp10 + BarUtils.getNavBarHeight() else dp10)//marginBottom

        setIndicator(indicator)

        val adapter = GuideAdapter(guidePages)
        // Runs from the last page's button: it hides the pager and dots, stores GUIDE as false so
        // later starts skip the guide, and detaches the overlay.
        adapter.exitGuide = {
            viewPager.gone()
            indicator.gone()
            SPUtils.getInstance().put("GUIDE", false)
            (window.decorView.rootView as ViewGroup).removeViewInLayout(guideView)
        }
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Looks the dot up by page position, which relies on setIndicator having made one
                // child per page.
                indicator.check(indicator.getChildAt(position).id)
            }
        })

        (window.decorView.rootView as ViewGroup).addView(guideView)
    }

    private fun setIndicator(indicator: RadioGroup) {
        // Clears any dots already in the layout so that exactly two remain after the loop.
        indicator.removeAllViews()
        val size = SizeUtils.dp2px(8f)
        val margin = SizeUtils.dp2px(4f)

        for (i in 0 until 2) {
            val item = layoutInflater.inflate(R.layout.item_indicator, null)

            val param = RadioGroup.LayoutParams(size, size)
            param.setMargins(margin, 0, margin, 0)
            item.layoutParams = param

            indicator.addView(item)

            //设为预选
            if (i == 0) {
                indicator.check(indicator.getChildAt(0).id)
            }
        }
    }

    /**
     * Compares against the shared singleton: a masked field becomes plain, and any other method,
     * including none, becomes masked.
     */
    private fun togglePassword(view: EditText) {
        if (view.transformationMethod == PasswordTransformationMethod.getInstance()) {
            view.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            view.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }

    private fun buttonEnable() {
        findViewById<TextView>(R.id.loginButton).isEnabled = phoneNotEmpty && pwdNotEmpty
    }

    private fun checkForms(): Boolean {
        // Trimmed values are kept in the fields even when a later check fails; the checks run in
        // order, and the first one that fails shows its toast and stops.
        username = findViewById<EditText>(R.id.loginPhoneEditor).text.toString().trim()
        password = findViewById<EditText>(R.id.loginPasswordEditor).text.toString().trim()

        if (username.isEmpty())  {
            ToastUtils.showShort("请输入手机号码")
            return false
        }
        if (!CheckUtils.isMobileNumber(username)) {
            ToastUtils.showShort("手机号码有误，请检查重填")
            return false
        }
        if (password.isEmpty()) {
            ToastUtils.showShort("请输入密码")
            return false
        }
        if (!CheckUtils.passwordRight(password)) {
            ToastUtils.showShort("密码为6-16位字母数字")
            return false
        }
        // Runs only after the format checks pass, against the device record that storeAccount
        // fills through LimitUtil.record.
        if (!LimitUtil.canLogin(username)) {
            ToastUtils.showShort("该设备24小时内登录的账号已达上限")
            return false
        }
        return true
    }

    override fun loginSuccess() {
        storeAccount()

        val pushManager = PushManager.getInstance()
        // Binds the push alias to the user id read from preferences under USER_ID.
        pushManager.bindAlias(this, SPUtils.getInstance().getString("USER_ID"))

        MainActivity.start(this)
        // Finishing removes the login screen, so going back from the main screen does not return
        // here.
        finish()
    }

    // The account logged in: on the device's login record, and stored for the next start and the password checks
    private fun storeAccount() {
        LimitUtil.record(LimitEntity(username, System.currentTimeMillis()))
        SPUtils.getInstance().put("PHONE", username)
        SPUtils.getInstance().put("PASSWORD", password)
    }

    override fun loginFailure(code: Int) {
        // Only 4001 and unknown codes dismiss the loading view; 9974 and 9973 save the account and
        // finish this screen in favour of another one.
        when (code) {
            //账号密码错误
            4001 -> {
                dismissLoading()
                ToastUtils.showShort("账号或密码错误，请检查重试")
            }
            //跳转完善资料
            9974 -> {
                storeAccount()
                CompleteMaterialActivity.start(this)
                finish()
            }
            //跳转匿名身份
            9973 -> {
                storeAccount()
                AnonymousIdentityActivity.start(this)
                finish()
            }
            else -> {
                dismissLoading()
                ToastUtils.showShort("登录失败，请稍后重试")
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            //登录按钮
            R.id.loginButton -> {
                if (checkForms()) {
                    showLoading()
                    // A false return dismisses the loading view and shows an error here; otherwise
                    // dispatchLocation carries the login on once a location arrives.
                    if (!BaiduLocationManager.getLocation(this::dispatchLocation)) {
                        dismissLoading()
                        ToastUtils.showShort("登录失败，请稍后重试")
                    }
                }
            }
            //忘记密码
            R.id.forgetPassword -> {
                val title = getString(R.string.forgetPassword)
                ForgetPasswordActivity.start(this, title)
            }
            //注册
            R.id.gotoRegister -> RegisterActivity.start(this)
        }
    }

    /**
     * Mirrors the field's focus onto its container's selected state.
     */
    private fun setSelect(editor: EditText, container: ConstraintLayout) {
        editor.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                container.isSelected = hasFocus
            }
        }
    }

    private fun dispatchLocation(location: BDLocation) {
        SPUtils.getInstance().put("TOKEN", "1")

        // Uses the username and password that checkForms stored before the location request
        // started.
        mPresenter.login(username, password, location)
    }

    override fun onBackPressed() {
        // Back on this screen calls ActivityManager.exit instead of the default finish.
        ActivityManager.exit(this)
    }

    override fun getLayout(): Int = R.layout.activity_login


    /**
     * Pages are plain views: instantiateItem adds and returns the view itself, isViewFromObject
     * compares by identity, and destroyItem removes the view again.
     */
    class GuideAdapter(private val guidePages: ArrayList<Int>) : PagerAdapter() {

        /**
         * Set by guide before the adapter is attached; the end button does nothing while it is
         * null.
         */
        var exitGuide: (() -> Unit)? = null

        override fun getCount(): Int = guidePages.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = LayoutInflater.from(container.context).inflate(R.layout.layout_guide, null)

            val image = item.findViewById<ImageView>(R.id.image)

            val end = item.findViewById<TextView>(R.id.guideButton)
            // goneOrShow is passed false only at position 1, the second of the two guide pages.
            end.goneOrShow(position != 1)
            end.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    exitGuide?.invoke()
                }
            })

            GlideUtil.loadImage(container.context, guidePages[position], image)

            container.addView(item)
            return item
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The cast requires the root of layout_guide to be a ConstraintLayout.
            container.removeView(`object` as ConstraintLayout)
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
