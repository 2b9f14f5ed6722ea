/*
 * A WebView with JavaScript enabled that exposes each ViewCommand to page scripts as a global
 * object named by getName.
 */
package com.cyratro.sdk.view

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.cyratro.sdk.core.command.ViewCommand

/* A web view whose scripts reach the SDK's commands */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class BannerWebView(context: Context) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
    }

    fun applyCommand(command: ViewCommand) {
        // A later command with the same name replaces the earlier one; objects become visible to
        // the page after its next load.
        addJavascriptInterface(command, command.name)
    }

    fun addCommands(vararg commands: ViewCommand) {
        commands.forEach { applyCommand(it) }
    }
}
