package com.telvolia.srp.dashboard.android.main

import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Alerts, prompts and confirms from the dashboard page are cancelled without a dialog; leaving
 * the page is confirmed and the same URL loaded again.
 */
class DashboardWebChromeClient : WebChromeClient() {
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Returning true means no default dialog is shown. cancel() answers the page's call as
        // dismissed.
        result?.cancel()
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        result?.cancel()
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        result?.cancel()
        return true
    }

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The unload is confirmed, then the same URL is loaded again.
        result?.confirm()
        view?.loadUrl(url ?: "")
        return true
    }
}
