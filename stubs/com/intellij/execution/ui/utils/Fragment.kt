// Stand-in for the host platform's Fragment (fragments DSL): what one fragment of a settings editor is made of, set up in a block.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.SettingsEditorFragment
import javax.swing.JComponent

class Fragment<Settings, Component : JComponent>(val id: String, val component: Component) {
  var name: String? = null
  var group: String? = null
  var reset: (Settings, Component) -> Unit = { _, _ -> }
  var apply: (Settings, Component) -> Unit = { _, _ -> }
  var visible: (Settings) -> Boolean = { true }
  var isRemovable: Boolean = true
  var actionHint: String? = null
  var commandLinePosition: Int = 0

  fun build(): SettingsEditorFragment<Settings, Component> =
    SettingsEditorFragment<Settings, Component>(id, name, group, component, { settings, ui -> reset(settings, ui) },
                                                { settings, ui -> apply(settings, ui) }, { settings -> visible(settings) })
      .also { it.isRemovable = isRemovable }
}
