package com.intellij.javascript.debugger

import com.intellij.psi.css.impl.util.CssHighlighter
import com.intellij.xdebugger.frame.presentation.XValuePresentation

/**
 * Renders the text before the first '#' as a comment and the rest as a CSS identifier.
 */
class JavaScriptDebuggerViewSupportComputeObjectPresentationClosure internal constructor(private val string: String) : XValuePresentation() {
  /**
   * Example: "div#main" renders "div" as a comment and "#main" as a CSS identifier. A hash at
   * index 0, or no hash at all, renders the whole string as a comment.
   */
  override fun renderValue(renderer: XValueTextRenderer) {
    val indexOfHash = string.indexOf('#')
    if (indexOfHash > 0) {
      val comment = string.substring(0, indexOfHash)
      renderer.renderComment(comment)

      val value = string.substring(indexOfHash)
      renderer.renderValue(value, CssHighlighter.CSS_IDENT)
    }
    else {
      renderer.renderComment(string)
    }
  }
}
