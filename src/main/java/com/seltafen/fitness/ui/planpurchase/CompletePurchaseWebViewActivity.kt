/*
 * Hosts the payment checkout page in a WebView and reports its outcome back to the activity that
 * started it. onCreate reads the URL from the intent, sets up the header and progress bar, and
 * then loads the page. PaymentStatusObserverClient watches each URL the WebView records in
 * history, and when one carries the success or error marker it stops loading and calls
 * setPaymentStatusResultAndFinish. PopupSupportWebChromeClient lets the page open new windows by
 * stacking a second WebView inside the first. The progressBar field is shared: setViews assigns it
 * and the WebView client hides it, so views must be set before loading starts.
 */
package com.seltafen.fitness.ui.planpurchase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.pixelsToDp
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.util.AnalyticsUtils

import kotlinx.android.synthetic.main.activity_webview.webview

class CompletePurchaseWebViewActivity : BaseActivity<BaseViewModel>() {

    private lateinit var progressBar: ProgressBar

    /**
     * setViews runs before loadWebView because onPageFinished reads the lateinit progressBar, and
     * reading it before assignment would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("web_url") ?: ""
        setViews()
        loadWebView(url)
    }

    override val viewModel: BaseViewModel
        get() = TODO("Not yet implemented")

    private fun setViews() {
        val pb = findViewById<ProgressBar>(com.phytgurl.app.R.id.pb_progress)
        progressBar = pb
        progressBar.visibility = View.VISIBLE

        val title = findViewById<View>(R.id.header_layout)
            .findViewById<AppCompatTextView>(com.phytgurl.app.R.id.tv_title)
        val backIv = findViewById<View>(R.id.header_layout)
            .findViewById<AppCompatImageView>(com.phytgurl.app.R.id.iv_back)

        // Only the bottom padding is replaced; the existing left, top and right padding are kept.
        val parent = findViewById<ConstraintLayout>(R.id.root_parent)
        parent.setPadding(
            parent.paddingLeft, parent.paddingTop, parent.paddingRight,
            20.pixelsToDp()
        )

        title.visibility = View.VISIBLE
        title.text = getString(com.seltafen.fitness.ui.R.string.completePurchaseTitle)

        backIv.visibility = View.VISIBLE
        // The back button leaves without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED, not a payment status.
        backIv.setOnClickListener {
            AnalyticsUtils.logEvent("plan_purchase_canceled",
                hashMapOf("source" to "app"))
            onBackPressed()
        }
    }

    private fun loadWebView(url: String) {
        webview.settings.javaScriptEnabled = true
        // Without multiple-window support the WebView never calls onCreateWindow, so links that
        // open new windows would not reach PopupSupportWebChromeClient.
        webview.settings.setSupportMultipleWindows(true)
        webview.settings.userAgentString =
            webview.settings.userAgentString + " Trainly/Android/2306"
        webview.webViewClient = PaymentStatusObserverClient()
        webview.webChromeClient =
            PopupSupportWebChromeClient()
        webview.loadUrl(url)

    }

    // Watches for the page redirected to after a successful or failed payment and passes the payment status back to the calling activity
    inner class PaymentStatusObserverClient : WebViewClient() {

        /**
         * History updates also fire for redirects, so the status page is caught as soon as it
         * becomes the current URL.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {

            url?.let {
                if (it.contains("trainly.example/app?success=")) {
                    // Loading stops before the activity finishes, so the status page itself is
                    // never shown.
                    view?.stopLoading()
                    // For a URL ending in the success marker followed by Payment%20done, index 1
                    // is Payment%20done and the message becomes Payment done. Only %20 is decoded,
                    // and any other escapes stay as they are.
                    val stringArray = it.split("trainly.example/app?success=")
                    val completionMssg = stringArray[1].replace("%20", " ")
                    setPaymentStatusResultAndFinish(true, completionMssg)
                } else if (it.contains("trainly.example/packs?error=")) {
                    view?.stopLoading()
                    val stringArray = it.split("trainly.example/packs?error=")
                    val completionMssg = stringArray[1].replace("%20", " ")
                    setPaymentStatusResultAndFinish(false, completionMssg)
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The bar is hidden after the first page finishes, and nothing here shows it again on
            // later navigations.
            progressBar.visibility = View.GONE
        }
    }

    /**
     * RESULT_OK is sent for both outcomes, so the caller must read pay_status to tell success from
     * failure and pay_mssg for the text.
     */
    private fun setPaymentStatusResultAndFinish(isPaymentSuccess: Boolean, completionMssg: String) {
        val intent = Intent()
        intent.putExtra("pay_status", isPaymentSuccess)
        intent.putExtra("pay_mssg", completionMssg)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /** Opens pages requested as new windows in a WebView added on top of the calling one. */
    class PopupSupportWebChromeClient : WebChromeClient() {
        override fun onCreateWindow(
            view: WebView, isDialog: Boolean, isUserGesture: Boolean,
            resultMsg: Message,
        ): Boolean {
            // Returning true tells the WebView a new window is being supplied through resultMsg.
            return supportPopup(view, resultMsg)
        }

        private fun supportPopup(view: WebView, resultMsg: Message): Boolean {
            // The popup gets a plain WebViewClient, so its navigations are not checked for payment
            // status.
            val newWebView = WebView(view.context)
            newWebView.settings.javaScriptEnabled = true
            newWebView.webViewClient = WebViewClient()
            newWebView.webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(w: WebView?) {
                    newWebView.visibility = View.GONE
                    // removeAllViews clears every child of the calling WebView, which removes this
                    // popup.
                    view.removeAllViews()
                }
            }

            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            newWebView.layoutParams = layoutParams
            // The popup is added as a child of the calling WebView and fills it, covering the
            // original page.
            view.addView(newWebView)
            // The transport must hold the new WebView before the message is sent, because sending
            // it makes the WebView load the requested page into that view.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
            return true
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_webview
    }
}
