// Stand-in for the host platform's LcrRow: what a list cell shows for one item, its icon and text.
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.Icon

class LcrRow<T>(val value: T) {
  var icon: Icon? = null
  var text: String = ""
}
