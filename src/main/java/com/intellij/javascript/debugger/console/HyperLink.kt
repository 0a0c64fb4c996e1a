package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

/** A console link; the page sends its id back when it is clicked and [hyperlink] is followed. */
class HyperLink(text: String, contentType: ConsoleViewContentType, val hyperlink: HyperlinkInfo?, val linkType: LinkType,
                coloredText: SimpleColoredText? = null) : PrintableEntity(text, contentType, coloredText) {

  override val JSType: String = "link"

  override fun getJSProps(): MutableMap<String, Any> {
    val props = super.getJSProps()
    props["linkType"] = linkType.name.lowercase()
    return props
  }
}
