// Stand-in for the host platform's UI DSL panel builder: rows laid out top to bottom on a DialogPanel.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.BoxLayout

internal class PanelImpl(val dialogPanel: DialogPanel) : Panel {
  private var currentGroup: ButtonsGroup? = null
  private var indentation = 0
  private val rows = mutableListOf<Row>()

  init {
    dialogPanel.layout = BoxLayout(dialogPanel, BoxLayout.Y_AXIS)
  }

  override fun row(label: String?, init: Row.() -> Unit): Row {
    val row = RowImpl(dialogPanel, label, currentGroup)
    if (indentation > 0) row.rowPanel.border = javax.swing.BorderFactory.createEmptyBorder(0, 20 * indentation, 0, 0)
    dialogPanel.add(row.rowPanel)
    rows.add(row)
    row.init()
    return row
  }

  override fun buttonsGroup(title: String?, indent: Boolean, init: Panel.() -> Unit): ButtonsGroup {
    if (title != null) row { label(title) }
    val group = ButtonsGroup(dialogPanel)
    val outer = currentGroup
    currentGroup = group
    try {
      if (indent) indent(init) else init()
    }
    finally {
      currentGroup = outer
    }
    return group
  }

  override fun rowsRange(init: Panel.() -> Unit): RowsRange {
    val first = rows.size
    init()
    return RowsRange(rows.subList(first, rows.size).toList())
  }

  override fun indent(init: Panel.() -> Unit): RowsRange {
    val first = rows.size
    indentation++
    try {
      init()
    }
    finally {
      indentation--
    }
    return RowsRange(rows.subList(first, rows.size).toList())
  }

  /**
   * This stub ignores topGroupGap and bottomGroupGap; the platform uses them to set the gaps above
   * and below the group.
   */
  override fun groupRowsRange(title: String?, indent: Boolean, topGroupGap: Boolean?, bottomGroupGap: Boolean?,
                              init: Panel.() -> Unit): RowsRange {
    val titleRow = row { label(title ?: "") }
    val first = dialogPanel.componentCount
    if (indent) indent(init) else init()
    return RowsRange(listOf(titleRow) + List(dialogPanel.componentCount - first) { titleRow })
  }
}
