// Stand-in for the host platform's UI DSL panel builder: rows laid out top to bottom on a DialogPanel.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.BoxLayout

internal class PanelImpl(val dialogPanel: DialogPanel) : Panel {
  init {
    dialogPanel.layout = BoxLayout(dialogPanel, BoxLayout.Y_AXIS)
  }

  override fun row(label: String?, init: Row.() -> Unit): Row {
    val row = RowImpl(dialogPanel, label)
    dialogPanel.add(row.rowPanel)
    row.init()
    return row
  }
}
