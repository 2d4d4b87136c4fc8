/*
 * Reacts to the system's download-complete broadcast and installs the finished APK only when the
 * broadcast's download id matches the one saved in SPUtils under "DOWNLOAD_APK_ID". onReceive
 * filters by action and id. installApk then clears the saved id, asks DownloadManager for the
 * file's URI, turns it into a path and passes the file to AppUtils to install.
 */
package com.selbenex.seemore;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.selbenex.seemore.ui.base.SeeMoreApplication;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;

public class DownLoadReceiver extends BroadcastReceiver {

    private SeeMoreApplication application;

    public DownLoadReceiver() {
    }

    public DownLoadReceiver(SeeMoreApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            return;
        }
        // A stored -1 means no APK download is pending. The check below rejects it even when the
        // broadcast has no id extra, whose default is also -1.
        long downloadId = SPUtils.getInstance().getLong("DOWNLOAD_APK_ID");
        if (downloadId != -1 && downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
            installApk(context, downloadId); //执行安装
        }
    }

    /**安装*/
    private void installApk(Context context, long downloadApkId) {
        // Clearing the saved id first means a repeated broadcast for the same download no longer
        // matches, so it cannot start a second install.
        SPUtils.getInstance().put("DOWNLOAD_APK_ID", -1L);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        //获取 apk 下载结束的 uri
        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadApkId);
        // DownloadManager returns null when the download did not finish successfully; in that case
        // only an error is logged.
        if (downloadFileUri != null) {
            String filePath = FileUtils.getPath(context, downloadFileUri);
            File file = new File(filePath);

            AppUtils.installApp(file);
        } else {
            Log.e("DownloadManager", "download apk error");
        }
    }
}
