package com.drarovik.burn.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.tcburn.R
import kotlinx.android.synthetic.main.act_webview.*
import java.lang.reflect.InvocationTargetException
import java.util.Stack

class WebAct : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.act_webview
    }

    private var url: String? = null
    private var title: String? = null
    /**
     * Holds one entry per onReceivedTitle call; the back handling in onKeyDown pops the top entry
     * and shows the new top entry.
     */
    private val titles: Stack<String> = Stack()   //实现回退时title和网页相匹配
    companion object {
        fun start(context: Context, url: String?, title: String?) {
            // A null or empty URL returns before any intent is built, so this helper never opens
            // the screen without an address.
            if (TextUtils.isEmpty(url)) return
            val intent = Intent(context, WebAct::class.java)
                    .putExtra("url", url)
                    .putExtra("title", title)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        showTitle()
        val mWebViewSetting = webViewPreview.settings
        //支持js
        if (null != mWebViewSetting) {
            mWebViewSetting.javaScriptEnabled = true
            // Images stay blocked until onPageFinished clears this flag, so text renders before
            // images load.
            mWebViewSetting.blockNetworkImage = true //把图片加载放在最后来加载渲染
            mWebViewSetting.savePassword = false
            mWebViewSetting.saveFormData = false
            mWebViewSetting.setSupportZoom(true) //支持缩放
            mWebViewSetting.builtInZoomControls = false
            mWebViewSetting.allowFileAccess = false
            mWebViewSetting.useWideViewPort = true
            mWebViewSetting.setDisplayZoomControls(false)
            // With LOAD_NO_CACHE every load goes to the network instead of reusing cached
            // responses.
            mWebViewSetting.cacheMode = WebSettings.LOAD_NO_CACHE
            mWebViewSetting.loadWithOverviewMode = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Blocks http subresources on https pages; the setting only exists from API 21.
                mWebViewSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        // 通过反射禁止file协议的页面跨域访问
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Looks up setAllowUniversalAccessFromFileURLs(boolean) on the runtime settings
                // class and invokes it with false; any failure below is only printed, so the page
                // still loads.
                val setting = webViewPreview.settings::class.java
                val argClasses = arrayOfNulls<Class<*>>(1)
                argClasses[0] = Boolean::class.javaPrimitiveType
                val jsInterfaceAllowAccess = setting.getMethod("setAllowUniversalAccessFromFileURLs", *argClasses)
                jsInterfaceAllowAccess?.invoke(webViewPreview.settings, false)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        webViewPreview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String) {
                super.onReceivedTitle(view, pageTitle)
                titles.push(pageTitle)
                // A page title replaces the header only when no title extra was passed, so a
                // caller-supplied title always takes precedence.
                if (TextUtils.isEmpty(title) && !titles.isEmpty() && !StringUtils2.isEmpty(titles.peek())) {
                    tv_top_name.text = titles.peek()
                }
            }
        }

        webViewPreview.webViewClient = object : WebViewClient() {

            // Returns true on every path, so the WebView never navigates by itself: http and https
            // links are loaded again by hand with extra headers, and all other schemes are handed
            // out.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url
                                .startsWith("https:")) {
                    var myUrl = url
                    val headers = HashMap<String, String>()
                    // For this payment host a Referer header is sent and a redirect_url parameter
                    // is appended before loading.
                    if (myUrl.contains("wx.tenpay.com")) {// 微信支付页面需带Referer并追加回跳地址
                        headers["Referer"] = "https://api.quizhub.example"
                        myUrl = "$myUrl&redirect_url=https://uc.learnsite.example/myOrder"
                    }
                    view.loadUrl(myUrl, headers)
                    this@WebAct.url = myUrl
                    progressbar.visibility = View.VISIBLE
                } else {
                    // 处理非常用协议开头的URL
                    val i = Intent()
                    i.action = Intent.ACTION_VIEW
                    i.data = Uri.parse(url)
                    val list = packageManager
                            .queryIntentActivities(i, 0)
                    if (list.size > 0) {
                        startActivity(i)
                    } else if (url
                                    .startsWith("weixin://wap/pay?")) {
                        ToastUtils.show("您未安装微信，无法进行微信支付")
                    } else if (url.startsWith("alipays://")) {
                        // 无应用可处理支付宝链接时不做处理
                    }
                }
                return true
            }

            // Hides the progress bar shown in shouldOverrideUrlLoading and releases the image
            // block set in onCreate.
            override fun onPageFinished(view: WebView, url: String) {
                progressbar.visibility = View.GONE
                if (null != mWebViewSetting) {
                    mWebViewSetting.blockNetworkImage = false
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }
        }
        iv_back_left.setOnClickListener { finish() }

        //url缺少协议头时补全http://
        if ((url != null) && (!url!!.startsWith("http://") && !url!!.startsWith("https://") && !url!!.startsWith("ftp://"))) {
            url = "http://$url"
        }

        webViewPreview.loadUrl(url)
    }

    private fun showTitle() {
        if (title != null) {
            tv_top_name.text = title
        }
    }

    private fun readIntentExtras() {
        url = intent.getStringExtra("url")
        title = intent.getStringExtra("title")
    }

    /**
     * Back first walks the WebView history and drops one stacked title per step; once canGoBack is
     * false, super handles the key and the screen closes normally.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && null != webViewPreview && webViewPreview.canGoBack()) {
            webViewPreview.goBack()
            if (!titles.empty()) {
                titles.pop()
            }

            if (TextUtils.isEmpty(title) && !titles.isEmpty() && !StringUtils2.isEmpty(titles.peek())) {
                tv_top_name.text = titles.peek()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView JavaScript timers while the screen is in the background; onResume
        // restarts them.
        webViewPreview?.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        webViewPreview?.resumeTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        webViewPreview?.destroy()
    }
}
