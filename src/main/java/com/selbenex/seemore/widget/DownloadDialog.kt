/*
 * Downloads an APK through the system DownloadManager while a non-cancelable dialog shows percent
 * progress. createDialog stores the URL in the arguments, onCreateView binds the progress views,
 * and onActivityCreated gets the DownloadManager and enqueues the request. A Handler then runs
 * query() every 500 ms until the percent reaches 100, or until the row is missing or failed, which
 * closes the dialog with a toast.
 */
package com.selbenex.seemore.widget

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import java.io.File

class DownloadDialog : DialogFragment() {

    /**
     * This holds the id returned by enqueue, and query() filters on it, so it must be set before
     * the first poll.
     */
    private var downloadId = 0L
    private lateinit var downloadProgress: ProgressBar
    private lateinit var progressText: TextView

    private lateinit var downloadManager: DownloadManager

    /**
     * Message code 100 is the only one acted on. startDownload and query post it, and onDestroy
     * removes it.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg?.what == 100) {
                query()
            }
        }
    }

    companion object {

        fun createDialog(url: String): DownloadDialog {
            val dialog = DownloadDialog()
            val args = Bundle()
            args.putString("url", url)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_download, null)
        downloadProgress = contentView.findViewById(R.id.downloadProgress)
        progressText = contentView.findViewById(R.id.progressText)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This must run before startDownload, which uses downloadManager. The views that query()
        // updates already exist from onCreateView.
        downloadManager = activity!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        startDownload("SeeMore", "正在下载安装包")
    }

    private fun startDownload(title: String, description: String) {
        val url = arguments?.getString("url") ?: ""
        val request = DownloadManager.Request(Uri.parse(url))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationUri(Uri.fromFile(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SeeMore.apk")))
        request.setTitle(title)
        request.setDescription(description)
        request.setMimeType("application/vnd.android.package-archive")
        downloadId = downloadManager.enqueue(request)
        // The id is also stored in SPUtils under DOWNLOAD_APK_ID, so it outlives this dialog.
        SPUtils.getInstance().put("DOWNLOAD_APK_ID",downloadId)
        handler.sendEmptyMessageDelayed(100, 500)
    }

    private fun query() {
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        cursor?.use {
            // A missing row (moveToFirst is false) and STATUS_FAILED both take the else branch and
            // close the dialog.
            if (it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
                val soFar = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                // Float division avoids integer truncation: 512 of 2048 bytes gives 25.0, shown as
                // "25/100" with the bar at 25.
                val percent = soFar.toFloat() / total * 100
                val progress = percent.toInt()
                progressText.text = "$progress/100"
                downloadProgress.progress = progress
                // Only an exact 100.0 ends polling. Any other value posts the next check 500 ms
                // later.
                if (percent != 100F) {
                    handler.sendEmptyMessageDelayed(100, 500)
                }
            } else {
                // 下载失败或已被移除
                dismissAllowingStateLoss()
                ToastUtils.showShort("下载失败，请稍后重试")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending polls keeps query() from running after the fragment is destroyed.
        handler.removeMessages(100)
    }

    override fun onResume() {
        super.onResume()
        val window = dialog.window
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // The window gets 30 dp of padding on each side and a width of screen width minus one
        // padding. For example, a 1080 px screen at 3x density gives 90 px padding and a width of
        // 990. Without a context, the width wraps its content.
        val padding = SizeUtils.dp2px(30F)
        window.decorView.setPadding(padding, 0, padding, 0)
        val lp = window.attributes
        val windowWidth = context?.resources?.displayMetrics?.widthPixels
        lp.width = if (windowWidth != null) windowWidth - padding else ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }
}
