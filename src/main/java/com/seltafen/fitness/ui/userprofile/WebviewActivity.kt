/*
 * Shows either an HTML string or a web page, both passed as intent extras, in a WebView under a
 * header that has a title and a back button. onCreate keeps the launching intent, binds the header
 * views and title, loads the content, then wires the back button. If both extras are present, the
 * HTML is loaded first and the URL load that follows replaces it in the same WebView. A progress
 * bar appears only on the URL path and is hidden when the page finishes or fails.
 */
package com.seltafen.fitness.ui.userprofile

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseViewModel
import com.phytgurl.app.R

class WebviewActivity : BaseActivity<BaseViewModel>() {

    private lateinit var incomingIntent: Intent
    private lateinit var webView: WebView
    lateinit var backButton: AppCompatImageView
    lateinit var title: AppCompatTextView
    override fun getLayoutRes(): Int {
        return com.seltafen.fitness.R.layout.activity_webview
    }

    override val viewModel: BaseViewModel
        get() = TODO("not implemented")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be assigned before setupViews and loadContent, which both read the lateinit
        // intent.
        incomingIntent = intent
        setupViews()
        loadContent()
        setClickListener()
    }

    private fun setupViews() {
        // The title and back views sit inside the included header layout, so they are looked up
        // through that container.
        title = findViewById<View>(com.seltafen.fitness.R.id.header_layout).findViewById(R.id.tv_title)
        backButton = findViewById<View>(com.seltafen.fitness.R.id.header_layout).findViewById(R.id.iv_back)
        webView = findViewById(R.id.webview)
        title.visibility = View.VISIBLE
        backButton.visibility = View.VISIBLE
        // If the "title" extra is absent, the title is set to null, and the header shows no text.
        title.text = incomingIntent.getStringExtra("title")
    }

    private fun loadContent() {

        // This is the path used by AboutTrainerFragment.openPolicy, which puts policy HTML under
        // this key.
        incomingIntent.getStringExtra("html_String")?.let { html_string ->
            val base64: String? = Base64.encodeToString(html_string.toByteArray(), Base64.NO_PADDING)
            base64?.let { webView.loadData(it, "text/html", "base64") }
        }


        // This is used for remote pages; only this path turns on JavaScript and shows the progress
        // bar.
        incomingIntent.getStringExtra("web_url")?.let { url ->

            val progressBar = findViewById<ProgressBar>(com.seltafen.fitness.R.id.pb_progress).apply {
                visibility = View.VISIBLE
            }

            webView.settings.javaScriptEnabled = true
            // The client hides the progress bar in both onPageFinished and onReceivedError, so a
            // failed load does not leave it spinning.
            findViewById<WebView>(com.seltafen.fitness.R.id.webview).webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    progressBar.visibility = View.GONE
                }
            }

            webView.loadUrl(url)

        }

    }

    /**
     * The header back arrow acts like the system back action and closes this screen.
     */
    private fun setClickListener() {
        backButton.setOnClickListener {
            onBackPressed()
        }

    }

}
