package com.selbenex.seemore.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SPUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members.backend
import com.selbenex.seemore.main.Members.click
import com.selbenex.seemore.main.Members.later
import com.selbenex.seemore.main.Members.next
import com.selbenex.seemore.main.Members.shows
import com.selbenex.seemore.main.Members.toasts
import com.selbenex.seemore.main.Members.until
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    /** The text of the QR code [a] shows, read back with zxing. */
    private fun qr(a: Activity): String {
        val b = (a.findViewById<ImageView>(R.id.qrImage).drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    /** Job 30: from the partner centre, the invite screen shows the invite link with the partner's id as a QR code and
     *  shares it through WeChat (refused with a hint while WeChat is missing; the share stand-in reports it done); the down-line invite uploads the
     *  partner's WeChat QR picked from the gallery and registers it on the server. */
    @Test
    fun invitesShowTheLinkAsQrShareItAndUploadTheWeChatQr() {
        val partner = Members.phone()
        Members.account(partner, svip = true)
        val main = Members.loggedIn(partner)
        click(main, R.id.diamondCompany)
        click(main, R.id.inviteNewContainer)
        val invite = next(main)
        val id = Base64.encodeToString(backend(partner)["id"].asString.toByteArray(), Base64.NO_WRAP)
        val link = "http://www.invite-host.example/invite/invite.html?id=$id&scene=4#wechat_redirect"
        assertEquals(link, qr(invite))
        val before = ShareAction.last
        invite.findViewById<View>(R.id.weChat).performClick(); later()
        assertTrue("请先安装微信" in toasts())
        assertTrue(ShareAction.last === before)
        shadowOf(invite.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val shown = toasts()
        invite.findViewById<View>(R.id.friendsCircle).performClick(); later()
        val share = ShareAction.last!!
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.platform)
        assertEquals(link to "邀您注册私慕", share.media.url to share.media.title)
        assertEquals(shown, toasts()) // a done share shows nothing more (the app's listener only logs failures)

        click(main, R.id.inviteNewDiamondCompanyContainer)
        val down = next(main)
        assertEquals("http://www.invite-page.example/invite/inviteDiamond.html", qr(down))
        // a picture from a provider that gives no file path: nothing is uploaded and the failure is told
        down.findViewById<View>(R.id.recreate).performClick()
        shadowOf(down).receiveResult(shadowOf(down).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery.example/images/1")))
        until("no path") { "上传二维码失败，请重试" in toasts() }
        down.findViewById<View>(R.id.recreate).performClick()
        val pick = shadowOf(down).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File(down.filesDir, "wx.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(down).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        until("upload") { "上传成功，点击“生成邀请二维码”\n即可分享推荐给好友" in toasts() }
        shows(down, "生成邀请二维码")
        down.findViewById<View>(R.id.createQr).performClick()
        var code = ""
        until("wechatCode") { code = Host.api("GET", "/v1/user/wechatCode", null, SPUtils.getInstance().getString("TOKEN")).first["d"]?.takeIf { !it.isJsonNull }?.asString ?: ""; code != "" }
        assertTrue(URL(Host.server.url() + "/files" + code.removePrefix("http://images.example")).readBytes().contentEquals(picture.readBytes()))
        shows(down, "重新上传微信二维码", "复制链接")
        assertEquals("http://www.invite-page.example/invite/inviteDiamond.html", qr(down))
    }
}
