// Stand-in for the host platform's UI DSL CollapsibleRow: a titled group that folds; the stand-in keeps the flag and tells listeners, the rows stay shown.
package com.intellij.ui.dsl.builder

interface CollapsibleRow : Row {
  var expanded: Boolean

  fun addExpandedListener(action: (Boolean) -> Unit)
}

internal class CollapsibleRowImpl(row: Row) : CollapsibleRow, Row by row {
  private val listeners = mutableListOf<(Boolean) -> Unit>()

  override var expanded: Boolean = true
    set(value) {
      field = value
      listeners.forEach { it(value) }
    }

  override fun addExpandedListener(action: (Boolean) -> Unit) {
    listeners += action
  }
}
