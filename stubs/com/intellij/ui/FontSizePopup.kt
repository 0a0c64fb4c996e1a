// Stand-in for the host platform's FontSizePopup: a popup with a slider over a font-size model's values.
package com.intellij.ui

import javax.swing.JComponent
import javax.swing.JPopupMenu
import javax.swing.JSlider

object FontSizePopup {
  /** Shows a slider under [component]; moving it sets the model's value. */
  @JvmStatic
  fun <T> showFontSizePopup(model: FontSizeModel<T>, component: JComponent) {
    val slider = JSlider(0, model.values.size - 1, model.values.indexOf(model.value).coerceAtLeast(0))
    slider.addChangeListener { model.value = model.values[slider.value] }
    JPopupMenu().apply { add(slider) }.show(component, 0, component.height)
  }
}
