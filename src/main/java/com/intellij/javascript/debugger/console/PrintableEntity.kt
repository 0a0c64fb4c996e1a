package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

abstract class PrintableEntity(var text: String, val contentType: ConsoleViewContentType,
                               var coloredText: SimpleColoredText? = null, val userStyle: String? = null) {

  abstract val JSType: String

  open fun getJSProps(): MutableMap<String, Any> {
    val result = linkedMapOf<String, Any>()

    result["type"] = JSType
    if (userStyle != null) {
      result["userStyle"] = userStyle
    }
    // Both lists start empty and addText fills them, so they must exist before the call; a
    // subclass override must keep this order.
    result["text"] = arrayListOf<Any>()
    result["inlineStyles"] = arrayListOf<Any>()

    // The map is linked so the keys keep their insertion order, with type first.
    addText(this, result)

    return result
  }
}
