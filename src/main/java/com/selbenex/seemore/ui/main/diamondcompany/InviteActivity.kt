/*
 * Shows an invite screen with a QR code and two share buttons for a link that carries the current
 * user's id. initView builds the link once and passes it both to QRCode for the image and to share
 * for WeChat and WeChat Moments. share first checks that the target app is installed, then sends a
 * web card through Umeng's ShareAction.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.Fragment
import android.util.Base64
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.base.BasicActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.QRCode
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.orhanobut.logger.Logger
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_invite.*

class InviteActivity : BasicActivity() {

    companion object {
        /**
         * Uses the fragment's context for the intent and starts the activity from the fragment.
         */
        fun start(fragment: Fragment) {
            val intent = Intent(fragment.context, InviteActivity::class.java)
            fragment.startActivity(intent)
        }
    }

    override fun initView() {
        setContentView(R.layout.activity_invite)
        titleBar.setContentProvider(UniversalTitleProvider(this@InviteActivity, "邀请新用户") { onBackPressed() })
        titleBar.background = ColorDrawable(Color.TRANSPARENT)
        val font = Typeface.createFromAsset(assets, "fonts/造字工房尚黑常规体.otf")
        titleText.typeface = font
        // The id parameter is getIdBase64's output; when there is no user info, the parameter is
        // left blank.
        val url = "http://www.invite-host.example/invite/invite.html?id=${getIdBase64()}" +
                "&scene=4#wechat_redirect"
        val logoBmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        qrImage.setImageBitmap(QRCode.createQRCodeWithLogo(url, logoBmp))
        weChat.setOnClickListener {
            share(url, SHARE_MEDIA.WEIXIN)
        }
        friendsCircle.setOnClickListener {
            share(url, SHARE_MEDIA.WEIXIN_CIRCLE)
        }
    }

    private fun share(url: String, type: SHARE_MEDIA) {
        // If the target app is missing, the user sees a toast and nothing is shared.
        if (!UMShareAPI.get(this@InviteActivity).isInstall(this@InviteActivity, type)) {
            ToastUtils.showShort("请先安装微信")
            return
        }
        val umWeb = UMWeb(url)
        umWeb.title = "邀您注册私慕"
        umWeb.setThumb(UMImage(this@InviteActivity, R.drawable.seemore))
        umWeb.description = "朋友邀请专享2心钻注册红包（仅本链接注册有效），私慕SeeMore，遇见更多，做你所想…"
        // Only onError acts, by logging the message; the cancel, result and start callbacks do
        // nothing.
        ShareAction(this@InviteActivity).setPlatform(type).withMedia(umWeb).setCallback(object : UMShareListener {
            override fun onError(platform: SHARE_MEDIA?, error: Throwable?) {
                Logger.e("分享失败：${error?.message}")
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
            }

            override fun onResult(platform: SHARE_MEDIA?) {
            }

            override fun onStart(platform: SHARE_MEDIA?) {
            }
        }).share()
    }

    // Base64-encodes the decimal string of the user id. For example, id 12 gives "MTI=".
    private fun getIdBase64(): String {
        return AppUtil.userInfo?.let {
            val encodeByte = Base64.encode(it.id.toString().toByteArray(), Base64.DEFAULT)
            // Base64.DEFAULT ends its output with a line break, which is stripped so the value
            // stays on one line inside the URL.
            String(encodeByte).replace("\n", "")
        } ?: ""
    }

    override fun getLayout(): Int {
        return 0
    }
}
