/*
 * Handles image picking, cropping and uploading. crop is meant to receive every onActivityResult.
 * A picker result launches a square UCrop session that writes into a new file under the app's
 * files directory, and the later crop result hands the output Uri to onResult. upload posts a file
 * through the UpYun form-upload engine and reports the resulting URL through a callback, or an
 * empty string on failure.
 */
package com.selbenex.seemore.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment

import com.selbenex.seemore.R
import com.selbenex.seemore.bean.UploadImageResultEntity
import com.selbenex.seemore.constants.Constants
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.upyun.library.common.UploadEngine
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.FileUtils

import java.io.File

object UploadUtil {


    fun crop(context: Context, requestCode: Int, resultCode: Int, data: Intent?,
             fragment: Fragment? = null, onResult: ((resultUri: Uri) -> Unit)? = null) {
        // A null intent stops both phases, including crop error reporting.
        if (data == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.pickImageCode) {

            val realPath: String = FileUtils.getPath(context, data.data) ?: ""
            // An unresolved path becomes empty and splits into one element, so no extension is
            // added. For a path ending in photo.jpg, the last piece, jpg, is kept.
            val strings = realPath.split(".")

            // 没有扩展名时不加后缀
            val fileName = if (strings.size < 2) {
                context.filesDir.absolutePath + "/" + System.currentTimeMillis()
            } else {
                context.filesDir.absolutePath + "/" + System.currentTimeMillis() + "." + strings.last()
            }

            val file = File(fileName)
            // Creates the empty destination file, replacing any older one. If that fails, no crop
            // is started.
            if (!com.blankj.utilcode.util.FileUtils.createFileByDeleteOldFile(fileName)) {
                return
            }

            val uri = Uri.fromFile(file)
            val crop = UCrop.of(data.data, uri)

            val options = UCrop.Options()
            options.setToolbarColor(ActivityCompat.getColor(context, R.color.colorPrimary))
            options.setStatusBarColor(ActivityCompat.getColor(context, R.color.colorPrimary))
            crop.withAspectRatio(1f, 1f)
            crop.withOptions(options)

            // A fragment takes precedence so the result returns to it. A non-Activity context with
            // no fragment starts nothing.
            when {
                fragment != null -> crop.start(context, fragment)
                context is Activity -> crop.start(context)
                else -> {
                }
            }
        }

        when {
            resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP -> {
                val resultUri = UCrop.getOutput(data)
                if (resultUri != null) {
                    onResult?.invoke(resultUri)
                }
            }
            // On a crop error the stack trace is printed and onResult is not invoked.
            resultCode == UCrop.RESULT_ERROR -> {
                val cropError = UCrop.getError(data)
                if (cropError != null) {
                    cropError.printStackTrace()
                }
            }
            else -> {
            }
        }

    }

    fun upload(file: File, userId: String, onComplete: ((imageUrl: String) -> Unit)) {
        // The braced part has no dollar sign, so Kotlin sends it literally inside the save key.
        val saveKey = "/$userId/${System.currentTimeMillis()}{.suffix}"
        val map = HashMap<String, Any>()
        map["bucket"] = "YOUR_UPYUN_BUCKET"//空间名称
        map["save-key"] = saveKey//保存路径

        UploadEngine.getInstance().formUpload(file, map, "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"),
            UpCompleteListener { isSuccess, result ->
                if (isSuccess) {
                    val resultEntity = Gson().fromJson(result, UploadImageResultEntity::class.java)
                    val imageUrl = "http://images.example" + resultEntity.url
                    onComplete.invoke(imageUrl)
                } else {
                    // Callers must treat an empty string as failure. The log line below runs after
                    // the callback.
                    onComplete.invoke("")
                }
                Logger.e("isSuccess=$isSuccess result =$result")
            },
            UpProgressListener { progress, total ->
                Logger.e("bytesWrite=$progress contentLength =$total")
            })
    }

}
