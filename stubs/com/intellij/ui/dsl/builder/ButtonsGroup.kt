// Stand-in for the host platform's UI DSL ButtonsGroup: the radio buttons of a group, each standing for a value.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.ButtonGroup
import javax.swing.JRadioButton

class ButtonsGroup internal constructor(internal val dialogPanel: DialogPanel) {
  private val buttonGroup = ButtonGroup()
  internal val buttons = mutableListOf<Pair<JRadioButton, Any?>>()

  internal fun add(button: JRadioButton, value: Any?) {
    buttonGroup.add(button)
    buttons.add(button to value)
  }
}
