/*
 * Lets the user edit nickname, birthday and region and saves them to the server. initView fills
 * the fields from UserRepository.getUserCoreInfo. The birthday picker and the RegionActivity
 * result then change the shown text and regionId. save() sends the fields through updateUserInfo
 * and closes with RESULT_OK on success.
 */
package com.selbenex.seemore.ui.editaccountinformation

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.ui.region.RegionActivity
import com.selbenex.seemore.utils.RegionHelper
import com.selbenex.seemore.utils.TimeUtil
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleRightItemFactory
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_edit_account_information.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 编辑资料：昵称、生日、地区；保存成功后 RESULT_OK，个人信息页据此重新加载
 */
class EditAccountInformationActivity : BaseActivity() {

    companion object {
        /**
         * Uses the fragment's startActivityForResult, so the RESULT_OK set in save() arrives in
         * that fragment's onActivityResult under Constants.userInfoCode.
         */
        fun start(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, EditAccountInformationActivity::class.java), Constants.userInfoCode)
        }
    }

    /**
     * The same pattern parses the current birthday text for the picker and formats the picked
     * date, so a chosen 1 January 1990 is shown and sent as "01/01/1990".
     */
    private val format = SimpleDateFormat("MM/dd/yyyy", Locale.CHINA)

    /**
     * 0 means no region is known; save() only sends regionId when it is above 0.
     */
    private var regionId = 0

    override fun getLayout(): Int = R.layout.activity_edit_account_information

    override fun getProvider(): BaseTitleViewProvider =
        UniversalTitleProvider(this, "编辑资料") { finish() }.apply {
            setRightItem(UniversalTitleRightItemFactory.createTextItem(this@EditAccountInformationActivity, R.string.save) { save() })
        }

    override fun initView() {
        super.initView()
        needControlInput()
        birthdayEditor.setOnClickListener { showBirthdayPicker() }
        regionEditor.setOnClickListener { startActivityForResult(Intent(this, RegionActivity::class.java), Constants.region) }
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so a late
        // reply does not write into views that are gone.
        UserRepository.getUserCoreInfo()
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<UserEntity>() {
                override fun next(data: UserEntity?) {
                    // A null body leaves every field empty and regionId at 0.
                    data ?: return
                    nicknameEditor.setText(data.nickName)
                    birthdayEditor.text = data.birthday
                    regionId = data.regionId
                    regionEditor.text = RegionHelper.getRegionText(regionId)
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    private fun showBirthdayPicker() {
        val selected = Calendar.getInstance()
        // Calendar months start at 0, so this is 1 January 1990, the picker's starting date when
        // the field has no readable date.
        selected.set(1990, 0, 1)
        // An empty field, or text that does not match the pattern, throws in parse; runCatching
        // swallows that and the 1990 default stays.
        runCatching { selected.time = format.parse(birthdayEditor.text.toString()) }
        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            if (TimeUtil.getAge(date) < 18) {
                ToastUtils.showShort("用户年龄应该大于18岁")
            } else {
                birthdayEditor.text = format.format(date)
            }
        })
            .setSubmitText(getString(R.string.complete))
            .setSubmitColor(ContextCompat.getColor(this, R.color.link_blue))
            .setCancelColor(ContextCompat.getColor(this, R.color.link_blue))
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setDate(selected)
            .setRangDate(startDate, Calendar.getInstance())
            .build()
            .show()
    }

    private fun save() {
        // Trimmed, so a nickname of only spaces counts as empty and is rejected before any
        // request.
        val nickname = nicknameEditor.text.toString().trim()
        if (nickname.isEmpty()) {
            ToastUtils.showShort("请输入昵称")
            return
        }
        // The birthday is sent as the shown text and may be empty if the server gave none and none
        // was picked.
        val info = hashMapOf<String, Any>("nickName" to nickname, "birthday" to birthdayEditor.text.toString())
        if (regionId > 0) info["regionId"] = regionId
        showLoading()
        UserRepository.updateUserInfo(info)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun complete() {
                    dismissLoading()
                }

                override fun next(data: Any?) {
                    // Only a successful reply sets RESULT_OK; on error the screen stays open with
                    // the edits kept.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    /**
     * RegionActivity 选定后以 998 返回地区 id
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must match, and data must be present; a
        // cancelled RegionActivity changes nothing.
        if (requestCode == Constants.region && resultCode == Constants.result_region && data != null) {
            // A result without the "data" extra keeps the current regionId.
            regionId = data.getIntExtra("data", regionId)
            regionEditor.text = RegionHelper.getRegionText(regionId)
        }
    }
}
