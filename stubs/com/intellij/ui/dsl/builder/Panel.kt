// Stand-in for the host platform's UI DSL Panel: a list of rows.
package com.intellij.ui.dsl.builder

interface Panel {
  fun row(label: String? = null, init: Row.() -> Unit): Row

  fun row(init: Row.() -> Unit): Row = row(null, init)

  /** A row whose label is the given component. */
  fun row(label: javax.swing.JLabel, init: Row.() -> Unit): Row = row(null as String?) {
    cell(label)
    init()
  }

  /** Rows kept together, e.g. to show or enable them at once. */
  fun rowsRange(init: Panel.() -> Unit): RowsRange

  /** A row with a horizontal line. */
  fun separator(color: java.awt.Color? = null): Row = row {
    cell(javax.swing.JSeparator()).applyToComponent { if (color != null) foreground = color }.align(AlignX.FILL)
  }

  /** Lets the panel's column take the spare width; the stand-in's layout gives it all columns' room already. */
  fun resizableColumn(): Panel = this

  /** A row with a panel of its own rows; the nested panel is returned. */
  fun panel(init: Panel.() -> Unit): Panel {
    lateinit var nested: Panel
    row { nested = panel(init) }
    return nested
  }

  /** The placement of the panel in its cell; the stand-in's nested panels keep their row's placement. */
  fun align(align: Align): Panel = this

  /** The gaps around the panel; the stand-in's nested panels keep the layout's gaps. */
  fun customize(customGaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Panel = this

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
