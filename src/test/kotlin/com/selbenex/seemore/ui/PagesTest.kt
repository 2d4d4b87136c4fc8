/*
 * Tests two small screens in Robolectric. PhotoViewActivity is started from a plain Activity with
 * a file Uri to a 40 by 30 PNG in the cache folder, and must show a drawable and finish on a tap.
 * The agreement text of RegisterActivity holds one ClickableSpan whose click must open a screen
 * that shows the title and loads the bundled privacy page.
 */
package com.selbenex.seemore.ui

import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ImageView
import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members
import com.selbenex.seemore.ui.register.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /** Job 33: PhotoViewActivity shows the photo passed to it (as the chat passes a message's image) and closes on a tap. */
    @Test
    fun photoViewShowsThePassedPhotoAndClosesOnTap() {
        val app = RuntimeEnvironment.getApplication()
        val file = java.io.File(app.cacheDir, "photo.png")
        // A real PNG file is written so the photo screen has an image to decode; PNG is lossless,
        // so the quality 100 has no effect.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val chat = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        PhotoViewActivity.start(chat, Uri.fromFile(file))
        val photo = Members.next(chat)
        val image = photo.findViewById<ImageView>(R.id.pinchImageView)
        // The image loads asynchronously, so its drawable is awaited before the tap.
        Members.until("photo") { image.drawable != null }
        image.performClick()
        assertTrue(photo.isFinishing)
    }

    /** Job 33: the register screen's agreement link opens WebActivity titled 服务协议与隐私政策 on the bundled privacy page. */
    @Test
    fun agreementLinkOpensThePrivacyPage() {
        val register = Host.launch(RegisterActivity::class.java)
        val agree = register.findViewById<TextView>(R.id.agree)
        (agree.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(agree) }
        val web = Members.next(register)
        assertTrue("服务协议与隐私政策" in Host.texts(web.window.decorView))
        // The shadow WebView records the last URL passed to it to load, here the page inside the
        // app's assets.
        val url = shadowOf(web.findViewById<android.webkit.WebView>(R.id.web)).lastLoadedUrl
        assertEquals("file:///android_asset/www/privacy.html", url)
        assertTrue(web.assets.open("www/privacy.html").bufferedReader().readText().isNotBlank())
    }
}
