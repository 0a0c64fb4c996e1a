package com.intellij.javascript.debugger.console.jcef

import com.intellij.javascript.debugger.console.JSBridge

/** The page's nodeLinkClick(id) call: the clicked node's id reaches the bridge. */
internal class JCEFConsoleHtmlPanelSetBridgeClosure8(private val jsBridge: JSBridge) : (Array<String>) -> Unit {
  override fun invoke(args: Array<String>) {
    jsBridge.nodeLinkClick(args[0].toInt())
  }
}
