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
  /** The option the fragment stands for, shown beside its name in the fragments menu. */
  var actionDescription: String? = null
  /** Checks the settings shown in the component; a message for what is wrong, or null (kept, not run: the stand-in shows no validation). */
  var validation: ((Settings, Component) -> com.intellij.openapi.ui.ValidationInfo?)? = null
  /** The part of the component that takes the focus when the fragment is added (kept: the stand-in moves no focus). */
  var editorGetter: ((Component) -> JComponent)? = null
  /** Called when the user adds (true) or removes (false) the fragment. */
  var onToggle: (Boolean) -> Unit = {}

  fun build(): SettingsEditorFragment<Settings, Component> =
    object : SettingsEditorFragment<Settings, Component>(id, name, group, component, { settings, ui -> reset(settings, ui) },
                                                         { settings, ui -> apply(settings, ui) }, { settings -> visible(settings) }) {
      override fun toggle(selected: Boolean) {
        super.toggle(selected)
        onToggle(selected)
      }
    }.also {
      it.isRemovable = isRemovable
      it.actionHint = actionHint
    }
}
