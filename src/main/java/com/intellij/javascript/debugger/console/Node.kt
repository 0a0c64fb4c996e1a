package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText
import javax.swing.Icon

/** A console entry that the page may ask about again by its id (expand it, fetch its icon): values, tree roots and DOM nodes. */
abstract class Node(text: String, contentType: ConsoleViewContentType, coloredText: SimpleColoredText? = null)
  : PrintableEntity(text, contentType, coloredText) {

  abstract fun getIcon(): Icon?

  abstract fun hasIcon(): Boolean
}
