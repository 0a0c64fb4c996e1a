package com.intellij.docker.ui.components

import com.intellij.ui.components.JBTextField
import org.jetbrains.annotations.Nls

/**
 * A text field holding a list of values separated by commas. Each non-blank part is trimmed and
 * read through the parser; parts the parser gives null for are dropped.
 */
class CommaSeparatedField<T>(@Nls emptyText: String, private val parser: (String) -> T?) : JBTextField() {
  init {
    getEmptyText().text = emptyText
  }

  var values: List<T>
    get() = text.split(",").map { it.trim() }.filter { it.isNotEmpty() }.mapNotNull(parser)
    set(value) {
      text = value.joinToString(", ")
    }
}
