/*
 * Shows an invite link as a QR code with the launcher icon as its logo. It lets the user upload a
 * QR image of their own, register it, and share the invite link or copy it. initView wires the
 * buttons and calls qr(), so the invite panel shows first. Picking an image leads to
 * onActivityResult. That method uploads the file, stores the returned string in qrCode, swaps to
 * the upload panel and enables createQr. createQr calls saveQr, which sends qrCode to
 * UserRepository.uploadQr and swaps back to the invite panel on success.
 */
package com.selbenex.seemore.ui.main.diamondcompany

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.Fragment

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.utils.QRCode
import com.selbenex.seemore.utils.UploadUtil
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.orhanobut.logger.Logger
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.yalantis.ucrop.util.FileUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_invite_down_line.*

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.show

/**
 * 功能：邀请下线
 */
class InviteDownLineActivity : BasicActivity() {

    /**
     * Empty until an upload succeeds; afterwards it holds the non-empty string UploadUtil
     * returned, and saveQr sends it as is.
     */
    private var qrCode = ""

    /**
     * The same link feeds the QR image, both share targets and the clipboard.
     */
    private var inviteUrl = "http://www.invite-page.example/invite/inviteDiamond.html"

    companion object {
        /**
         * Launched from a Fragment, so the Intent is built from fragment.context.
         */
        fun start(fragment: Fragment) {
            fragment.startActivity(
                Intent(fragment.context, InviteDownLineActivity::class.java)
            )
        }
    }

    override fun initView() {
        setContentView(R.layout.activity_invite_down_line)
        titleBar.setContentProvider(
            UniversalTitleProvider(
                this,
                "邀请新的钻石伙伴成为我的下线"
            ) { onBackPressed() }
        )
        // A transparent title bar lets the layout behind it show through.
        titleBar.background = ColorDrawable(Color.TRANSPARENT)
        // Listeners are wired before qr() changes panel visibility.
        setUpload()
        setUploaded()
        qr()
    }

    private fun setUpload() {
        // weChatQr and recreate both open the picker; the chosen image comes back through
        // onActivityResult.
        weChatQr.setOnClickListener {
            AppUtil.pickImage(this)
        }
        createQr.setOnClickListener {
            saveQr()
        }
    }

    private fun setUploaded() {
        recreate.setOnClickListener {
            AppUtil.pickImage(this)
        }
        weChat.setOnClickListener {
            share(inviteUrl, SHARE_MEDIA.WEIXIN)
        }
        friendsCircle.setOnClickListener {
            share(inviteUrl, SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        copyLink.setOnClickListener {
            copy()
        }
    }

    private fun qr() {
        // Hides the upload panel and shows the invite panel with the generated QR bitmap.
        uploadQr.gone()
        inviteDownLine.show()
        qrImage.setImageBitmap(
            QRCode.createQRCodeWithLogo(
                inviteUrl,
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            )
        )
    }

    private fun saveQr() {
        // bindUntilEvent(DESTROY) drops the subscription when the activity is destroyed, so the
        // callbacks never touch views of a finished screen.
        UserRepository.uploadQr(qrCode)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(data: Any?) {
                    uploadQr.gone()
                    inviteDownLine.show()
                    // The QR drawn here encodes inviteUrl, not the uploaded qrCode.
                    qrImage.setImageBitmap(
                        QRCode.createQRCodeWithLogo(
                            inviteUrl,
                            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                        )
                    )
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    private fun share(url: String, type: SHARE_MEDIA) {
        // If the target app is not installed, a toast is shown and nothing is shared.
        if (!UMShareAPI.get(this).isInstall(this, type)) {
            ToastUtils.showShort("请先安装微信")
            return
        }
        // The shared card uses a title, a bundled thumbnail and a description, and links to url.
        val umWeb = UMWeb(url)
        umWeb.title = "我邀请你成为私慕SeeMore钻石伙伴"
        umWeb.setThumb(UMImage(this, R.drawable.seemore))
        umWeb.description =
            "私慕钻石伙伴，是对私慕APP核心用户的一项积分回馈计划，用以奖励核心用户为私慕APP的推广和优化做出的贡献。"
        ShareAction(this)
            .setPlatform(type)
            .withMedia(umWeb)
            .setCallback(object : UMShareListener {
                // Failures are only logged; result, cancel and start are ignored, so the user gets
                // no feedback after sharing.
                override fun onError(platform: SHARE_MEDIA?, error: Throwable?) {
                    Logger.e("分享失败：${error?.message}")
                }

                override fun onResult(platform: SHARE_MEDIA?) {
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                }

            }).share()
    }

    private fun copy() {
        val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's label and text are both inviteUrl.
        manager.setPrimaryClip(
            ClipData.newPlainText(
                inviteUrl,
                inviteUrl
            )
        )
        ToastUtils.showShort("已复制链接")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker can return no Intent, and then nothing happens.
        if (data == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.pickImageCode) {
            // A picture that no file path can be found for cannot be uploaded.
            val file = File(
                FileUtils.getPath(
                    this,
                    data.data
                ) ?: return ToastUtils.showShort("上传二维码失败，请重试")
            )
            // The upload is tagged with the user id stored under "USER_ID".
            val userId = SPUtils.getInstance().getString("USER_ID")
            // The callback's string is empty on failure. When it is not empty, the image is shown
            // in weChatQr and the upload panel replaces the invite panel. createQr is enabled so
            // that saveQr can send the stored qrCode.
            UploadUtil.upload(file, userId) {
                if (it.isNotEmpty()) {
                    GlideUtil.loadImage(this, it, weChatQr)
                    uploadWeChatQr.gone()
                    uploadQr.show(); inviteDownLine.gone()
                    createQr.isEnabled = true
                    qrCode = it
                    ToastUtils.showShort("上传成功，点击“生成邀请二维码”\n即可分享推荐给好友")
                } else {
                    ToastUtils.showShort("上传二维码失败，请重试")
                }
            }
        }
    }

    /**
     * The layout is set in initView through setContentView, not through this value.
     */
    override fun getLayout(): Int {
        return 0
    }
}
