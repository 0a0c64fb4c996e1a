// Stand-in for the host platform's UI DSL Panel: a list of rows.
package com.intellij.ui.dsl.builder

interface Panel {
  fun row(label: String? = null, init: Row.() -> Unit): Row

  fun row(init: Row.() -> Unit): Row = row(null, init)

  /** A titled group: a row with the title, then the group's rows. */
  fun group(title: String? = null, init: Panel.() -> Unit): Row {
    val titleRow = row { label(title ?: "") }
    init()
    return titleRow
  }
}
