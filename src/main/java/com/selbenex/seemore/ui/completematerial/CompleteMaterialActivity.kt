/*
 * Collects avatar, nickname, gender and birthday before a user can continue into the main screen.
 * The avatar is picked with AppUtil.pickImage, cropped in onActivityResult and uploaded through
 * the presenter, whose uploadImageSuccess callback stores the returned URL. Gender comes back as a
 * result from ChooseGenderActivity, and birthday comes from a date picker that refuses ages under
 * 18. The four values live in properties, and buttonEnable reruns after each change so the
 * complete button is enabled only when all four are filled. After the profile saves, an IM
 * connection is made before MainActivity opens.
 */
package com.selbenex.seemore.ui.completematerial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.CursorLoader
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.listener.SimpleTextWatcher
import com.selbenex.seemore.ui.base.BaseMVPTitleActivity
import com.selbenex.seemore.ui.choosegender.ChooseGenderActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.ActivityManager
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.utils.UploadUtil
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.setSingleClickListener

class CompleteMaterialActivity : BaseMVPTitleActivity<CompleteMaterialPresenter>(),
        CompleteMaterialContract.CompleteMaterialView {

    /**
     * Stays empty until an upload succeeds, which keeps the complete button disabled.
     */
    private var avatarUrl: String = ""

    /**
     * Initial date shown by the birthday picker, replaced by each accepted pick.
     */
    private val selectedDate = Calendar.getInstance()

    /**
     * The birthday text, and so the value sent to the presenter, takes this form, for example
     * "01/01/1990".
     */
    private val format = SimpleDateFormat("MM/dd/yyyy", Locale.CHINA)

    /**
     * -1 means no gender chosen yet.
     */
    private var gender: Int = -1

    private var birthday: String = ""

    private var nickname: String = ""

    override fun getPresenter(): CompleteMaterialPresenter {
        return CompleteMaterialPresenter(this)
    }

    override fun getProvider(): BaseTitleViewProvider {
        return UniversalTitleProvider(this, getString(R.string.complete_material))
    }

    override fun initView() {
        super.initView()

        needControlInput()
        // The container is marked selected while its field has focus.
        findViewById<EditText>(R.id.nicknameEditor).setSelect(findViewById(R.id.nicknameContainer))
        findViewById<TextView>(R.id.genderEditor).setSelect(findViewById(R.id.genderContainer))
        findViewById<TextView>(R.id.birthdayEditor).setSelect(findViewById(R.id.birthdayContainer))

        findViewById<ImageView>(R.id.avatar).setOnClickListener {
            AppUtil.pickImage(this)
        }

        findViewById<TextView>(R.id.genderEditor).setOnClickListener {
            ChooseGenderActivity.start(this, gender)
        }

        findViewById<TextView>(R.id.birthdayEditor).setOnClickListener {
            showBirthdayPicker()
        }

        findViewById<EditText>(R.id.nicknameEditor).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                nickname = s.toString()
                buttonEnable()
            }
        })

        findViewById<TextView>(R.id.birthdayEditor).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                birthday = s.toString()
                buttonEnable()
            }
        })

        findViewById<TextView>(R.id.completeButton).setSingleClickListener {
            mPresenter.updateUserInfo(
                    avatarUrl,
                    nickname,
                    gender,
                    birthday
            )
        }

        // Calendar months are zero-based, so 0 here is January.
        selectedDate.set(1990, 0, 1)
    }

    private fun showBirthdayPicker() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // The range runs from 1900 up to the current moment, so future dates cannot be picked.
        startDate.set(1900, 0, 1)
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->

            when {
                // An under-18 pick only shows a toast; the previous date and text are kept.
                getAge(date) < 18 -> {
                    ToastUtils.showShort("用户年龄应该大于18岁")
                }
                else -> {
                    buttonEnable()
                    selectedDate.time = date
                    // Setting the text fires the birthday watcher, which stores the string and
                    // rechecks the button.
                    findViewById<TextView>(R.id.birthdayEditor).text = format.format(date)
                }
            }

        })
                .setSubmitText(getString(R.string.complete))
                .setSubmitColor(ContextCompat.getColor(this, R.color.link_blue))
                .setCancelColor(ContextCompat.getColor(this, R.color.link_blue))
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build()

                .show()
    }

    private fun getAge(birthDayDate: Date): Int {

        val today = Calendar.getInstance()

        if (today.before(birthDayDate)) {
            return 0
        }

        val currentYear = today.get(Calendar.YEAR)
        val currentMonth = today.get(Calendar.MONTH) // 获取月份
        val currentDay = today.get(Calendar.DATE) // 获取日期

        // The current fields are read first because the same Calendar is reused to read the birth
        // date.
        today.time = birthDayDate
        val birthYear = today.get(Calendar.YEAR)
        val birthMonth = today.get(Calendar.MONTH)
        val birthDay = today.get(Calendar.DATE)

        var age = currentYear - birthYear

        // One year is taken off when this year's birthday has not yet come. With today in month 2,
        // day 10 and a birth 30 years earlier: birth month 2, day 15 gives 29; birth month 4 gives
        // 29; birth month 1 gives 30.
        if (currentMonth <= birthMonth) {
            if (currentMonth == birthMonth) {
                if (currentDay < birthDay) {
                    age--
                }
            } else {
                age--
            }
        }
        return age
    }

    private fun buttonEnable() {
        findViewById<TextView>(R.id.completeButton).isEnabled = avatarUrl.isNotEmpty()
                && birthday.isNotEmpty()
                && gender != -1
                && nickname.isNotEmpty()
    }

    /**
     * Reads the MediaStore DATA column from the first row for the uri; returns null when the
     * loader gives no cursor.
     */
    private fun getPath(uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = CursorLoader(this, uri, projection, null, null, null).loadInBackground()
        val columnIndex = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor?.moveToFirst()
        return columnIndex?.let { cursor?.getString(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result goes through UploadUtil.crop; when it hands back a path, the image
        // is uploaded under the user id saved as "USER_ID".
        UploadUtil.crop(this, requestCode, resultCode, data) {
            it.path?.let { path ->
                val userId = SPUtils.getInstance().getString("USER_ID")
                showUpload()
                mPresenter.uploadImage(path, userId)
            }
        }

        data?.let {
            when {
                // This branch needs a successful result from the gender screen with non-null data;
                // a missing extra gives -1 and keeps the button disabled.
                resultCode == Activity.RESULT_OK && requestCode == Constants.chooseGenderCode -> {
                    gender = it.getIntExtra("gender", -1)
                    buttonEnable()
                    findViewById<TextView>(R.id.genderEditor).text = when (gender) {
                        // 0 shows female and 1 shows male; any other value clears the text.
                        0 -> "女"
                        1 -> "男"
                        else -> ""
                    }
                }
            }
        }
    }

    /**
     * avatarUrl is not cleared, so an avatar uploaded earlier still counts.
     */
    override fun uploadImageFailure() {
        ToastUtils.showShort("图片上传失败，请重新上传")
        buttonEnable()
    }

    /**
     * The stored URL is what updateUserInfo later sends as the avatar.
     */
    override fun uploadImageSuccess(url: String) {
        avatarUrl = url
        findViewById<ImageView>(R.id.avatar).let {
            GlideUtil.circleCrop(this, avatarUrl, it)
        }

        findViewById<ImageView>(R.id.plusIcon).hide()
        buttonEnable()
    }

    override fun updateUserInfoSuccess() {
        // The IM token is read from the value saved as "IM_TOKEN"; only a successful connection
        // moves on, and a failed one reuses the save-failure path.
        AppUtil.imConnect(SPUtils.getInstance().getString("IM_TOKEN")) { success, _, _ ->
            if (success) {
                MainActivity.start(this)
                finish()
            } else {
                updateUserInfoFailure()
            }
        }
    }

    override fun updateUserInfoFailure() {
        // Hides the loading indicator so the user can submit again.
        dismissLoading()
        ToastUtils.showShort("资料提交失败，请重新提交")
    }

    private fun TextView.setSelect(container: ConstraintLayout) {
        setOnFocusChangeListener { _, hasFocus -> container.isSelected = hasFocus }
    }

    override fun onBackPressed() {
        // Back is handed to ActivityManager.exit instead of the default back behavior.
        ActivityManager.exit(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_complete_material
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CompleteMaterialActivity::class.java))
        }
    }
}
