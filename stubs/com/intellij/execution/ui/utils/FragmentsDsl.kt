// Stand-in for the host platform's fragments DSL: builds a settings editor's fragments in a block.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.SettingsEditorFragment

fun <Settings> fragments(title: String? = null, id: String, setup: FragmentsBuilder<Settings>.() -> Unit): List<SettingsEditorFragment<Settings, *>> =
  FragmentsBuilder<Settings>(title, id).apply(setup).build()
