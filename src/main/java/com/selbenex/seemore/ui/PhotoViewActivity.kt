/*
 * Opens a single image, passed as a Uri in the "url" extra, full screen with the status bar drawn
 * over it. The start helper builds that Intent. onCreate sets up the window before the layout is
 * inflated, then loads the image into a pinch view with GlideUtil and closes the screen on a tap.
 */
package com.selbenex.seemore.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

import com.selbenex.seemore.R
import com.selbenex.seemore.utils.GlideUtil
import kotlinx.android.synthetic.main.activity_photo_view.*

class PhotoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From Lollipop the status bar can be made fully transparent; older versions only get the
        // translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        val decorView = window.decorView
        // These flags let the layout extend under the status bar while keeping its insets stable
        // when system bars change.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        }
        setContentView(R.layout.activity_photo_view)

        // A missing extra gives null here, which is passed straight to GlideUtil.
        val url = intent.getParcelableExtra<Uri>("url")
        GlideUtil.loadImage(this, url, pinchImageView)
        pinchImageView.setOnClickListener { finish() }
    }

    companion object {
        fun start(context: Context, url: Uri) {
            val intent = Intent(context, PhotoViewActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
