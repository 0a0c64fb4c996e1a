// Stand-in for the host platform's FragmentsBuilder (fragments DSL): collects the fragments of a settings editor.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.SettingsEditorFragment
import javax.swing.JComponent

class FragmentsBuilder<Settings>(val title: String, val id: String) {
  private val myFragments = mutableListOf<Fragment<Settings, *>>()

  fun <Component : JComponent> fragment(id: String, component: Component, setup: Fragment<Settings, Component>.() -> Unit): Fragment<Settings, Component> =
    Fragment<Settings, Component>(id, component).apply(setup).also { myFragments.add(it) }

  /** An on/off option shown as a tag button: shown while the option is on, and the option is on while it shows. */
  fun tag(id: String, name: String, setup: Tag<Settings>.() -> Unit): SettingsEditorFragment<Settings, com.intellij.execution.ui.TagButton> {
    val tag = Tag<Settings>(id).apply(setup)
    val fragment = Fragment<Settings, com.intellij.execution.ui.TagButton>(id, com.intellij.execution.ui.TagButton(name) {}).apply {
      this.name = name
      reset = { settings, button -> button.isVisible = tag.getter(settings) }
      apply = { settings, button -> tag.setter(settings, button.isVisible) }
      visible = { tag.getter(it) }
      actionHint = tag.actionHint
      actionDescription = tag.actionDescription
    }
    myFragments.add(fragment)
    return fragment.build()
  }

  fun build(): List<SettingsEditorFragment<Settings, *>> = myFragments.map { it.build() }
}
