/*
 * Lets the user pick a random avatar from bundled assets and a random nickname from a
 * comma-separated asset list, then submits them. On submit the chosen avatar asset is copied to a
 * private temp file and uploaded. The upload's returned string and the nickname go to
 * UserRepository, and the token it returns connects RongIMClient before the main screen opens.
 * imagePath is shared: changeAvatar sets it and getImageFile reads it. nameList must be loaded
 * before changeName runs. Each failure along the chain dismisses the loading view and shows a
 * toast or error.
 */
package com.selbenex.seemore.ui.anonymousidentity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.LoginResultEntity
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.ActivityManager
import com.selbenex.seemore.utils.UploadUtil
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import io.rong.imlib.RongIMClient
import kotlinx.android.synthetic.main.activity_anonymous_identity.*
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Random

class AnonymousIdentityActivity : BaseActivity() {

    /**
     * Filled by initNameArray; reading it before that throws, because it is lateinit.
     */
    private lateinit var nameList: List<String>
    /**
     * Asset path of the avatar now shown; cleared when that asset cannot be opened.
     */
    private var imagePath = ""

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AnonymousIdentityActivity::class.java))
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_anonymous_identity
    }

    override fun getProvider(): BaseTitleViewProvider {
        return UniversalTitleProvider(this, "匿名身份")
    }

    override fun initView() {
        super.initView()

        changeAvatar.setOnClickListener {
            changeAvatar()
        }

        changeName.setOnClickListener {
            changeName()
        }

        startButton.setOnClickListener {
            start()
        }

        // Random avatar and name are preset before any tap; initNameArray has to precede
        // changeName because changeName indexes nameList.
        changeAvatar()

        initNameArray()
        changeName()
    }

    /**
     * 获取随机数
     */
    private fun getRandom(min: Int, max: Int): Int {
        val random = Random()
        // Inclusive range: for min 1 and max 190, nextInt(190) gives 0..189, and adding 1 gives
        // 1..190. This requires max >= min.
        return random.nextInt(max - min + 1) + min
    }

    private fun changeAvatar() {
        // For example, 42 gives anonymousAvatar/images42.png.
        imagePath = "anonymousAvatar/images" + getRandom(1, 190) + ".png"
        try {
            val bitmap = assets.open(imagePath).use { BitmapFactory.decodeStream(it) }
            anonymousAvatar.setImageBitmap(bitmap)
        } catch (e: IOException) {
            // The previous bitmap stays on screen, while imagePath no longer matches it.
            imagePath = ""
        }
    }

    private fun changeName() {
        // split always returns at least one element, so size - 1 is never negative.
        nicknameEditor.text = nameList[getRandom(0, nameList.size - 1)]
    }

    private fun initNameArray(){
        val reader = BufferedReader(InputStreamReader(assets.open("name.txt")))
        val stringBuffer = StringBuffer()
        while (true) {
            val line = reader.readLine() ?: break
            // Lines are joined with no separator, so only commas divide names; two names on
            // separate lines without a comma merge into one.
            stringBuffer.append(line)
        }
        val rawName = stringBuffer.toString()
        // For example, "a,b,\nc" becomes "a,b,c" and then [a, b, c]. A trailing comma adds an
        // empty name.
        nameList = rawName.split(",")
    }

    private fun start() {

        // Every later failure path calls dismissLoading to end this progress view.
        showUpload()
        uploadImage()
    }

    private fun uploadImage() {
        // Same file that openFileOutput("temp.png") writes, since openFileOutput writes into
        // filesDir.
        val path = filesDir.absolutePath+"/temp.png"
        val file = File(path)
        // Must finish before upload so the file holds the current avatar's bytes. Exceptions from
        // opening the asset or the file propagate out of start.
        getImageFile()
        val userId = SPUtils.getInstance().getString("USER_ID")
        UploadUtil.upload(file, userId) {
            // A non-empty result counts as success and becomes the avatar value sent to the
            // repository.
            if (it.isNotEmpty()) {
                updateUserInfo(it)
            } else {
                dismissLoading()
                ToastUtils.showShort("提交数据失败，请重试")
            }
        }
    }

    private fun updateUserInfo(avatar: String) {
        val nickname = nicknameEditor.text.toString().trim()
        // bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed, so
        // these callbacks stop once it is gone.
        UserRepository.completeAnonymous(avatar, nickname)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<LoginResultEntity?>() {
                    override fun next(data: LoginResultEntity?) {
                        if (data != null)
                            imConnect(data.token)
                    }

                    override fun error(error: Throwable) {
                        dismissLoading()
                        showError(error)
                    }
                })
    }

    private fun imConnect(token: String) {
        RongIMClient.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(connectedUserId: String) {
                // finish removes this screen so that back from main does not return here.
                MainActivity.start(this@AnonymousIdentityActivity)
                finish()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                dismissLoading()
                ToastUtils.showShort("登录失败，请稍后重试")
            }

            // A rejected token gets the same handling as any other connect error.
            override fun onTokenIncorrect() {
                dismissLoading()
                ToastUtils.showShort("登录失败，请稍后重试")
            }
        })
    }

    private fun getImageFile() {
        // MODE_PRIVATE replaces any earlier temp.png. The copy then runs in 2 KB chunks until read
        // returns -1.
        val outputStream = openFileOutput("temp.png", Context.MODE_PRIVATE)
        val inputStream = assets.open(imagePath)
        val buffer = ByteArray(1024 * 2)
        var length: Int
        try {
            while (true) {
                length = inputStream.read(buffer, 0, buffer.size)
                if (length == -1) {
                    // Returning inside try still runs finally, so both streams are closed.
                    return
                }
                outputStream.write(buffer, 0, length)
            }
        } finally {
            outputStream.close()
            inputStream.close()
        }
    }

    override fun onBackPressed() {
        // Back is handed to ActivityManager.exit instead of the default pop of this screen.
        ActivityManager.exit(this)
    }
}
