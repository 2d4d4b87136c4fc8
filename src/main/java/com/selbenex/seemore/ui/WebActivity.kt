/*
 * Opens the url passed in the intent in a WebView with JavaScript enabled, and puts the passed
 * title in the title bar. Links followed in the page load inside the same WebView. The back key
 * and the title bar's back action first step back through the page history, and close the activity
 * only when there is none left. provider is assigned only in getProvider, so getProvider must run
 * before initView reads it, or the lateinit access throws.
 */
package com.selbenex.seemore.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.selbenex.seemore.R
import com.selbenex.seemore.ui.base.BaseActivity
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider

import kotlinx.android.synthetic.main.activity_web.*

/**
 * 载入一个网页
 */
class WebActivity : BaseActivity() {
    private lateinit var provider: UniversalTitleProvider

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        super.initView()
        provider.setTitle(intent.getStringExtra("title"))

        web.webViewClient = object : WebViewClient() {
            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets the WebView load the link itself. On older versions the
                // link is loaded explicitly and true is returned, which marks it as handled.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //let the WebView load the url itself
                    false
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //Android 5.0 - 7.1
                        web.loadUrl(request.url.toString())
                    } else {
                        //Android < 5.0
                        web.loadUrl(request.toString())
                    }
                    true
                }
            }
        }
        web.webChromeClient = WebChromeClient()
        web.settings.javaScriptEnabled = true
        web.loadUrl(intent.getStringExtra("url"))
    }

    // Goes back one page while the WebView has history, and closes the activity only when there is
    // none.
    override fun onBackPressed() {
        if (web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getProvider(): BaseTitleViewProvider {
        // The title starts empty and is set from the intent in initView. The back action calls
        // onBackPressed, so it also walks the page history first.
        provider = UniversalTitleProvider(this, "") { onBackPressed() }
        return provider
    }

    override fun getLayout(): Int {
        return R.layout.activity_web
    }

    companion object {
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
