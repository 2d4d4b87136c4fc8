/*
 * Tests the app's update flow in Robolectric. A version posted to the test backend makes
 * SplashActivity show the update dialog, whose update button queues a DownloadManager request; a
 * completion broadcast then leads to an install intent. A second test checks that a failed
 * download closes DownloadDialog with a toast. The download id passes through the SPUtils key
 * DOWNLOAD_APK_ID, which the tests read to find the shadow request. Downloads answers the
 * receiver's query with the file the test wrote itself.
 */
package com.selbenex.seemore.splash

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps
import com.selbenex.seemore.main.Members
import com.selbenex.seemore.ui.splash.SplashActivity
import com.selbenex.seemore.widget.DownloadDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /** The system's download provider as DownLoadReceiver reads it: the finished download's file path. */
    class Downloads : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the Uri and all query arguments and returns one row whose single _data column
         * holds path, whatever download is asked for.
         */
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(path)) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * Kept in the companion so the test can set it before Robolectric creates the provider; it
         * is empty until set.
         */
        companion object { var path = "" }
    }

    /** Job 32: a newer version from the server shows CheckUpdateDialog at start; "update" enqueues the download of
     *  its link; when the system reports it finished, DownLoadReceiver hands the file to the package installer. */
    @Test
    fun newerVersionIsOfferedDownloadedAndInstalled() {
        val link = Host.server.url() + "/files/apk/seemore-1.2.0.apk"
        // Version 12 is posted as the newer one; the finally block posts version 11 back, so later
        // readers of the shared backend no longer get 12.
        Host.api("POST", "/admin/version", json("versionNo" to 12, "versionName" to "1.2.0", "content" to "新的聚点", "compulsory" to false, "link" to link))
        try {
            Host.grantPermissions()
            // as on a device, the public folders lie in the external storage
            ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath())
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            Host.waitUntil("update dialog") { splash.supportFragmentManager.findFragmentByTag("uploadDialog") != null }
            val dialog = splash.supportFragmentManager.findFragmentByTag("uploadDialog") as DialogFragment
            assertTrue(Members.all(dialog.view!!).containsAll(listOf("V1.2.0", "新的聚点")))
            // compulsory is false, so the dialog offers the delay button.
            assertEquals(View.VISIBLE, dialog.view!!.findViewById<View>(R.id.delayButton).visibility)
            dialog.view!!.findViewById<View>(R.id.updateButton).performClick(); Host.idle()
            val dm = splash.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val id = SPUtils.getInstance().getLong("DOWNLOAD_APK_ID")
            val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(dm).getRequest(id))
            assertEquals(link, request.uri.toString())
            // the system downloads the file and reports it finished
            val file = File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(80, 75)) }
            Downloads.path = file.path
            // The authority "downloads" is where the receiver's query for the finished file is
            // answered.
            Robolectric.buildContentProvider(Downloads::class.java).create("downloads")
            request.status = DownloadManager.STATUS_SUCCESSFUL
            splash.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)); Host.idle()
            // -1 shows that the receiver cleared the saved id after handling the download.
            assertEquals(-1L, SPUtils.getInstance().getLong("DOWNLOAD_APK_ID"))
            val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        } finally {
            Host.api("POST", "/admin/version", json("versionNo" to 11, "versionName" to "1.1.0", "content" to "", "compulsory" to false, "link" to link))
        }
    }

    /** A download that the system reports failed closes its dialog and says so, instead of being polled on. */
    @Test
    fun aFailedDownloadClosesItsDialog() {
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath())
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The URL is never fetched; the test needs only the queued request.
        DownloadDialog.createDialog("http://images.example/apk/new.apk").show(a.supportFragmentManager, "downloadDialog")
        Host.idle()
        val dm = a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(dm).getRequest(SPUtils.getInstance().getLong("DOWNLOAD_APK_ID")))
            .status = DownloadManager.STATUS_FAILED
        // Runs the main-thread tasks due within one second, in which the dialog's status check
        // finds the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(a.supportFragmentManager.findFragmentByTag("downloadDialog"))
        assertEquals("下载失败，请稍后重试", Steps.toasts().last())
    }
}
