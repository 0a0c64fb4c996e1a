// Stand-in for the host platform's UI DSL RowsRange: rows added together, e.g. under a group title.
package com.intellij.ui.dsl.builder

class RowsRange internal constructor(val rows: List<Row>) {
  /** Enables the rows' components only while [predicate] holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): RowsRange {
    val update = { enabled: Boolean -> rows.forEach { row -> (row as? RowImpl)?.rowPanel?.let { setEnabled(it, enabled) } } }
    update(predicate())
    predicate.addListener(update)
    return this
  }

  /** Shows the rows only while [predicate] holds. */
  fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): RowsRange {
    rows.forEach { it.visibleIf(predicate) }
    return this
  }

  private fun setEnabled(component: java.awt.Component, enabled: Boolean) {
    component.isEnabled = enabled
    if (component is java.awt.Container) component.components.forEach { setEnabled(it, enabled) }
  }
}
