/*
 * Holds process-wide session state in a singleton object and bundles helpers around it. The user
 * cached by setUserInfo is read and patched by updateDynamicData, the express helpers and
 * getUserId. login chains a server authentication into an IM connection and reports through a
 * single callback, while logout clears the cache, local storage and connections. Short-message
 * templates and vanished ids are kept in shared mutable lists. The other helpers map zodiac and
 * constellation names to drawables, compute ages, convert files to and from Base64, and measure
 * system bars.
 */
package com.selbenex.seemore.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.baidu.location.BDLocation
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.GatherEntity
import com.selbenex.seemore.bean.LoginResultEntity
import com.selbenex.seemore.bean.ShortMessageEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.repository.CodeRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.login.LoginActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.igexin.sdk.PushManager
import com.orhanobut.logger.Logger
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.rong.imlib.RongIMClient
import org.greenrobot.eventbus.EventBus
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date

object AppUtil {
    var gather: GatherEntity? = null
    const val dislike = true
    var approvalStatus = true
    /**
     * Mirrors the cached user's adore count; setUserInfo and updateDynamicData both assign it.
     */
    var likeCount = 0
    var keyboardPanHeight = 0
    /**
     * Cache filled by loadShortMessage; checkShort uses its emptiness to decide whether to load.
     */
    val shortMessage =  arrayListOf<ShortMessageEntity>()
    var displayCutoutHeight = 0
    internal var userInfo: UserEntity? = null
    var chatContentMaxWidth = 0
    /**
     * Only reachable through the add, clear and copy methods below, so callers never hold the live
     * list.
     */
    private var vanishedData = arrayListOf<Long>()


    /**
     * 设置用户登录信息
     * @param info 用户信息
     */
    fun setUserInfo(info: UserEntity) {
        // likeCount is set alongside the user so both start from the same adore value.
        this.userInfo = info
        likeCount = info.adore
    }

    /**
     * 获取用户信息
     * @return 用户信息 [UserEntity]
     */
    fun getUserInfo(): UserEntity? {
        return userInfo
    }

    /**
     * 更新动态数据
     * @param userInfo 动态数据 [UserEntity]
     */
    fun updateDynamicData(userInfo: UserEntity) {
        // Patches only the listed fields of the cached user in place and leaves the rest
        // untouched; every step is a no-op when no user is cached.
        getUserInfo()?.let {
            it.whisper = userInfo.whisper
        }
        getUserInfo()?.let {
            it.diamond = userInfo.diamond
        }
        getUserInfo()?.adore = userInfo.adore
        // Updated even when no user is cached, unlike the fields above.
        likeCount = userInfo.adore
        getUserInfo()?.vipGrade = userInfo.vipGrade
        getUserInfo()?.vipTime = userInfo.vipTime
        getUserInfo()?.likeNumber = userInfo.likeNumber
        getUserInfo()?.gatheringId = userInfo.gatheringId
        getUserInfo()?.siteId = userInfo.siteId
        getUserInfo()?.integral = userInfo.integral
        getUserInfo()?.svip = userInfo.svip
        getUserInfo()?.number = userInfo.number
        getUserInfo()?.svipStartTime = userInfo.svipStartTime
        getUserInfo()?.reward = userInfo.reward
        // Observers receive the cached object itself, not the argument, and only when a user
        // exists.
        getUserInfo()?.let {
            EventBus.getDefault().post(it)
        }
    }

    fun getUserId():Long{
        // Returns 0 when no user is cached.
        return userInfo?.id ?: 0
    }

    fun isExpressEdited(name:String,phone:String,address:String): Boolean {
        // Reports an edit if any of the three values differs from the cached ones. With no cached
        // user, each non-null argument compares unequal to null, so the result is true and the
        // update does nothing.
        var hasEdit = true
        if (getUserInfo()?.expressName == name){
            if (getUserInfo()?.expressPhone == phone){
                if (getUserInfo()?.expressAddress == address){
                    hasEdit = false
                }
            }
        }
        if (hasEdit){
            updateUserExpressInfo(name, phone, address)
        }
        return hasEdit
    }

    private fun updateUserExpressInfo(name:String,phone:String,address:String){
        getUserInfo()?.let {
            it.expressName = name
        }
        getUserInfo()?.let {
            it.expressPhone = phone
        }
        getUserInfo()?.let {
            it.expressAddress = address
        }

    }

    /**
     * Returns a new list, so later add or clear calls do not affect a copy already handed out.
     */
    fun getVanishedDataCopy():ArrayList<Long> = ArrayList(vanishedData)

    fun clearVanishedData(){
        vanishedData.clear()
    }

    fun addVanishedData(id:Long){
        vanishedData.add(id)
    }

    fun getZodiac(zodiac:String?): Int{
        // Monkey is the fallback for null or unmatched input; no branch names it, so it is reached
        // only by falling through.
        var resource = R.drawable.ic_monkey
        zodiac?.let {
            when(it){
                "兔"-> resource= R.drawable.ic_rabbit
                "狗"-> resource= R.drawable.ic_dog
                "牛"-> resource= R.drawable.ic_ox
                "猪"-> resource= R.drawable.ic_pig
                "羊"-> resource= R.drawable.ic_goat
                "虎"-> resource= R.drawable.ic_tiger
                "蛇"-> resource= R.drawable.ic_snake
                "马"-> resource= R.drawable.ic_horse
                "鸡"-> resource= R.drawable.ic_rooster
                "鼠"-> resource= R.drawable.ic_rat
                "龙"-> resource= R.drawable.ic_dragon
            }
        }
        return resource
    }

    fun getConstellation(constellation:String?):Int{
        // Taurus is both the fallback for null or unknown names and the explicit match for its own
        // name.
        var resource = R.drawable.ic_taurus
        constellation?.let {
            when(it){
                "双子座"-> resource= R.drawable.ic_gemini
                "双鱼座"-> resource= R.drawable.ic_pisces
                "处女座"-> resource= R.drawable.ic_virgo
                "天秤座"-> resource= R.drawable.ic_libra
                "天蝎座"-> resource= R.drawable.ic_scorpio
                "射手座"-> resource= R.drawable.ic_sagittarius
                "巨蟹座"-> resource= R.drawable.ic_cancer
                "摩羯座"-> resource= R.drawable.ic_capricorn
                "水瓶座"-> resource= R.drawable.ic_aquarius
                "狮子座"-> resource= R.drawable.ic_leo
                "牡羊座"-> resource= R.drawable.ic_aries
                "金牛座"-> resource= R.drawable.ic_taurus
            }
        }
        return resource
    }

    /**
     * 获取年龄
     * @param birthDay 出生日期
     * @return 年龄
     */
    fun getAge(birthDay:Date):Int{
        val cal= Calendar.getInstance()
        // A birth date later than now gives 0 instead of a negative age.
        if (cal.time.before(birthDay)) {
            return 0
        }
        val yearNow = cal.get(Calendar.YEAR)
        val monthNow = cal.get(Calendar.MONTH)
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH)
        cal.time = birthDay
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)
        var age=yearNow-yearBirth
        // Subtracts one year when this year's birthday has not yet come. Example: a year
        // difference of 30, birth month 5 day 20, today month 5 day 10 gives 29; today month 6
        // keeps 30.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--
            }else{
                age--
            }
        }
        return age
    }

    /**
     * 用户登录
     * @param activity 上下文
     * @param phone 手机号
     * @param password 密码
     * @param onResult 结果回调
     */
    fun login(activity:RxAppCompatActivity,phone:String,password:String,location: BDLocation?,onResult:(sucess:Boolean, message:String,code:Int)->Unit){
        // The location's district is turned into a region id; a null location sends null
        // coordinates and a null district.
        val regionId = RegionHelper.getRegionId(location?.district)
        AuthRepository.authentication(phone, password, location?.latitude, location?.longitude,regionId)
                ?.compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                ?.subscribe(object: MySubscriber<LoginResultEntity>(){
                    override fun next(result: LoginResultEntity?) {
                        result?.let {
                            // Success is not reported here: the user id is saved, then imConnect
                            // calls onResult once the IM connection settles. A null result calls
                            // onResult nowhere.
                            SPUtils.getInstance().put("USER_ID",result.userId)
                            imConnect(result.token,onResult)
                        }
                    }

                    override fun error(error: Throwable) {
                        // Business codes 9973, 9974 and 9975 are passed through with an empty message.
                        // Every other error reports its message with code 0.
                        if (error is BusinessException && (error.code == 9974 || error.code == 9973)){
                            onResult(false,"",error.code)
                        }else if (error is BusinessException && error.code == 9975){
                            onResult(false,"",error.code)
                        }else
                            onResult(false,error.message?:"",0)
                    }


                })
    }

    /**
     * im服务登录连接
     */
    fun imConnect(token:String?,onResult:(sucess:Boolean, message:String,code:Int)->Unit){
        // Every outcome maps to onResult with code 0; only success passes true.
        RongIMClient.connect(token, object :RongIMClient.ConnectCallback(){
            override fun onSuccess(s: String?) {
                onResult(true,"",0)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                // With a null error code neither the callback nor the log runs.
                if(errorCode != null) {
                    // 连接融云失败
                    onResult(false,"",0)
                    Logger.e(errorCode.message)
                }
            }

            override fun onTokenIncorrect() {
                // token错误
                onResult(false,"",0)
                Logger.e("token error")
            }
        })
    }

    fun checkShort(){
        // Loads only when the cache is empty, so a filled list is never refreshed by this call.
        if (shortMessage.isEmpty()){
            loadShortMessage()
        }
    }

    fun loadShortMessage() {
        CodeRepository.shortMessage()
                ?.subscribe(object:MySubscriber<ArrayList<ShortMessageEntity>>(){
                    // The cache is replaced, not appended to, so repeated loads do not duplicate
                    // entries. A null result, like an error, leaves the existing list as it was.
                    override fun next(result: ArrayList<ShortMessageEntity>?) {
                        result?.let {
                            shortMessage.clear()
                            shortMessage.addAll(result)
                        }
                    }

                    override fun error(error: Throwable) {
                    }

                })
    }
    fun pickImage(activity: RxAppCompatActivity) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*")
        // The chosen image comes back through the activity's onActivityResult under
        // Constants.pickImageCode.
        activity.startActivityForResult(intent, Constants.pickImageCode)
    }

    fun logout(context:Activity){
        // The guide flag is read before the preferences are cleared and written back afterwards,
        // so it is the only value that survives logout.
        val guide = SPUtils.getInstance().getBoolean("GUIDE")
        // The login screen is started first so that finishOtherActivities at the end has it to
        // keep while closing every other activity.
        LoginActivity.start(context)
        // Captured before userInfo is cleared, because the push alias unbind below needs it.
        val userId = getUserInfo()?.id
        gather = null
        userInfo = null
        SeeMoreDatabase.getGiftReadDao(context).deleteAll()
        SPUtils.getInstance().clear(true)
        SPUtils.getInstance().put("GUIDE",guide)
        PushManager.getInstance().unBindAlias(context, userId.toString(), true)
        RongIMClient.getInstance().disconnect()
        ActivityUtils.finishOtherActivities(LoginActivity::class.java)
    }


    fun fileToBase64(path: String): String {
        //读出来的结果
        var base64 = ""
        try {
            // Any read or encode failure is printed and leaves the result as an empty string,
            // which callers cannot tell apart from an empty file.
            base64 = Base64.encodeToString(FileIOUtils.readFile2BytesByStream(File(path)), Base64.DEFAULT)
            // Base64.DEFAULT wraps its output with line breaks, which these two replaces strip to
            // give one continuous string.
            base64 = base64.replace("\r", "")
            base64 = base64.replace("\n", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return base64
    }

    fun base64ToFile(base64: String, uri: Uri) {
        val file = File(uri.path)
        // Writes only when no file exists at the path; an existing file is left as it is, whatever
        // its content.
        if (!file.exists()) {
            FileUtils.createOrExistsFile(file)
            var out: FileOutputStream? = null
            var bufferOut: BufferedOutputStream? = null
            try {
                val bytes = Base64.decode(base64, Base64.DEFAULT)
                out = FileOutputStream(file)
                bufferOut = BufferedOutputStream(out)
                bufferOut.write(bytes)
            } catch (e: Exception) {
                e.printStackTrace()
                // A partial file would be taken as written by the next call.
                file.delete()
            } finally {
                // Each stream is closed in its own try, so a failure closing the buffer still lets
                // the underlying stream be closed.
                try {
                    bufferOut?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    out?.close()
                } catch (e: IOException) {
                }

            }
        }
    }


    fun getDraweeController(targetView: SimpleDraweeView, url: String): DraweeController {
        // Sizes are read when the method is called, so a view that has not been laid out yet
        // passes zero dimensions to the resize options.
        val width = targetView.width
        val height = targetView.height
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(ResizeOptions(width, height))
                .build()
        return Fresco.newDraweeControllerBuilder()
                .setOldController(targetView.controller)
                .setImageRequest(imageRequest)
                .setCallerContext(Uri.parse(url))
                .build()
    }

    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        val rsBar = context.resources
        var hasNavigationBar = false
        // Starts from the platform's config_showNavigationBar resource; when it is missing, the
        // answer begins as false.
        val id = rsBar.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) {
            hasNavigationBar = rsBar.getBoolean(id)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            // The qemu.hw.mainkeys system property, read by reflection, overrides the resource:
            // "1" means no navigation bar and "0" forces one. Any other value, or a reflection
            // failure, keeps the resource result.
            val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e: Exception) {

        }

        return hasNavigationBar

    }

    fun getVirtualBarHeight(context: Context): Int {
        val resources = context.resources
        // Reads the platform's navigation_bar_height dimension; the size returned is the same
        // whether or not a bar is shown.
        val resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /**
     * @return 状态栏高度与刘海高度中的较大值
     */
    fun getStatusBarHeight(context: Context): Int {
        val identifier = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (identifier > 0) context.resources.getDimensionPixelSize(identifier) else 0
        // Returns whichever is taller, for example a cutout of 80 px against a status bar of 63 px
        // gives 80.
        return Math.max(displayCutoutHeight,statusBarHeight)
    }

    fun getGenderIcon(sex: Int): Int {
        // Only 1 selects the male icon; 0, 2 or any other value falls to the female icon.
        return when (sex) {
            1 -> {
                R.drawable.ic_male_info
            }
            else -> {
                R.drawable.ic_female_match
            }
        }
    }
}
