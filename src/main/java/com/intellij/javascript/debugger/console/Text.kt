package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

/** Plain console text, styled by its content type (and the page style the message gave it). */
class Text(text: String, contentType: ConsoleViewContentType, coloredText: SimpleColoredText? = null, userStyle: String? = null)
  : PrintableEntity(text, contentType, coloredText, userStyle) {

  override val JSType: String = "text"

  override fun getJSProps(): MutableMap<String, Any> {
    val props = super.getJSProps()
    props["styleClasses"] = listOf(getSelectorName(contentType))
    return props
  }
}
