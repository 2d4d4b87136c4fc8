package com.selbenex.seemore.splash

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members
import com.selbenex.seemore.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /** Job 32: a newer version from the server shows CheckUpdateDialog at start; "update" enqueues the download of
     *  its link and the finished-download broadcast is taken by DownLoadReceiver, which hands the file on. */
    @Test
    fun newerVersionIsOfferedAndDownloaded() {
        Host.server
        val link = Host.server.url() + "/files/apk/seemore-1.2.0.apk"
        Host.api("POST", "/admin/version", json("versionNo" to 12, "versionName" to "1.2.0", "content" to "新的聚点", "compulsory" to false, "link" to link))
        try {
            Host.grantPermissions()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            Host.waitUntil("update dialog") { splash.supportFragmentManager.findFragmentByTag("uploadDialog") != null }
            val dialog = splash.supportFragmentManager.findFragmentByTag("uploadDialog") as DialogFragment
            assertTrue(Members.all(dialog.view!!).containsAll(listOf("V1.2.0", "新的聚点")))
            assertEquals(View.VISIBLE, dialog.view!!.findViewById<View>(R.id.delayButton).visibility)
            dialog.view!!.findViewById<View>(R.id.updateButton).performClick(); Host.idle()
            val dm = splash.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val id = SPUtils.getInstance().getLong("DOWNLOAD_APK_ID")
            assertEquals(link, org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowDownloadManager.ShadowRequest>(shadowOf(dm).getRequest(id)).uri.toString())
            splash.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); Host.idle()
            assertEquals(-1L, SPUtils.getInstance().getLong("DOWNLOAD_APK_ID"))
        } finally {
            Host.api("POST", "/admin/version", json("versionNo" to 11, "versionName" to "1.1.0", "content" to "", "compulsory" to false, "link" to link))
        }
    }
}
