package com.intellij.javascript.debugger.console.jcef

import com.intellij.javascript.debugger.console.JSBridge

/** The page's log(text) call: the page's message reaches the bridge, null when the page passed none. */
internal class JCEFConsoleHtmlPanelSetBridgeClosure9(private val jsBridge: JSBridge) : (Array<String>) -> Unit {
  override fun invoke(args: Array<String>) {
    jsBridge.log(args.getOrNull(0))
  }
}
