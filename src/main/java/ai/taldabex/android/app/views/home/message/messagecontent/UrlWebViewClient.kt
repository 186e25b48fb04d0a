/*
 * Loads every link the page follows inside the same WebView rather than outside it.
 */
package ai.taldabex.android.app.views.home.message.messagecontent

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
