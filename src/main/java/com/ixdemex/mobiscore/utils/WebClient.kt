/*
 * The callback runs after super on every finished page, on the UI thread, so each later navigation
 * inside the WebView calls it again.
 */
package com.ixdemex.mobiscore.utils

import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps pages in the WebView and tells when one has finished loading. */
class WebClient(private val onPageLoaded: () -> Unit) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageLoaded()
    }
}
