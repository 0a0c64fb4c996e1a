// Stand-in for the host platform's Panel: a plain Swing panel with an optional titled border.
package com.intellij.ui.components

import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.BorderFactory
import javax.swing.JPanel

open class Panel(title: String? = null, layout: LayoutManager? = BorderLayout()) : JPanel(layout) {
  init {
    if (title != null) border = BorderFactory.createTitledBorder(title)
  }
}
