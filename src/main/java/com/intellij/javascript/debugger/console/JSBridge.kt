package com.intellij.javascript.debugger.console

/** What the console page calls back into: navigation, expanding and highlighting values, scrolling, logging. */
interface JSBridge {
  fun navigate(id: Int)

  fun expand(id: Int, callbackId: Int)

  fun collapse(id: Int)

  fun highlight(id: Int)

  fun hideHighlight(id: Int)

  fun messageNodeCallback(id: Int)

  fun updateStickToEnd(stickToEnd: Boolean)

  fun nodeLinkClick(id: Int)

  fun log(text: String?)
}
