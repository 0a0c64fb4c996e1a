// Stand-in for the host platform's FragmentsBuilder (fragments DSL): collects the fragments of a settings editor.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.SettingsEditorFragment
import javax.swing.JComponent

class FragmentsBuilder<Settings>(val title: String, val id: String) {
  private val myFragments = mutableListOf<Fragment<Settings, *>>()

  fun <Component : JComponent> fragment(id: String, component: Component, setup: Fragment<Settings, Component>.() -> Unit): Fragment<Settings, Component> =
    Fragment<Settings, Component>(id, component).apply(setup).also { myFragments.add(it) }

  fun build(): List<SettingsEditorFragment<Settings, *>> = myFragments.map { it.build() }
}
