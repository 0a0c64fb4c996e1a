// Stand-in for the host platform's component predicates.
package com.intellij.ui.layout

import javax.swing.AbstractButton

/**
 * True while the button is selected.
 */
val AbstractButton.selected: ComponentPredicate
  get() {
    val button = this
    return object : ComponentPredicate() {
      override fun invoke(): Boolean = button.isSelected

      override fun addListener(listener: (Boolean) -> Unit) {
        button.addChangeListener { listener(button.isSelected) }
      }
    }
  }
