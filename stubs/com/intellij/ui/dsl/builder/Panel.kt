// Stand-in for the host platform's UI DSL Panel: a list of rows.
package com.intellij.ui.dsl.builder

interface Panel {
  fun row(label: String? = null, init: Row.() -> Unit): Row

  fun row(init: Row.() -> Unit): Row = row(null, init)

  /** Rows whose radio buttons form one group; bind it to a value with [bind]. */
  fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup

  /** Rows shifted to the right. */
  fun indent(init: Panel.() -> Unit): RowsRange

  /** Rows under a title. */
  fun groupRowsRange(title: String? = null, indent: Boolean = true, topGroupGap: Boolean? = null, bottomGroupGap: Boolean? = null,
                     init: Panel.() -> Unit): RowsRange

  /** A titled group: a row with the title, then the group's rows. */
  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row {
    val titleRow = row { label(title ?: "") }
    if (indent) indent(init) else init()
    return titleRow
  }

  /** A titled group that the user can fold. */
  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow =
    CollapsibleRowImpl(group(title, indent, init))
}
