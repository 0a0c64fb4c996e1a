package com.intellij.docker.deployment.ui

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import org.jetbrains.annotations.Nls

/**
 * Key/value pairs shown as `KEY=value` items in a read-only field; the browse button edits them in a table
 * ([DockerBuildSettingsDialog]).
 */
abstract class DockerKeyValueFieldWithBrowseButton : TextFieldWithBrowseButton() {
  @get:Nls
  abstract val dialogTitle: String

  /** Shown by the table while it has no rows. */
  @get:Nls
  abstract val emptyText: String

  /** In the order they were entered. */
  var pairs: Map<String, String> = emptyMap()
    set(value) {
      field = LinkedHashMap(value)
      text = value.entries.joinToString(" ") { "${it.key}=${it.value}" }
    }

  init {
    textField.isEditable = false
    addActionListener { DockerBuildSettingsDialog(this).show() }
  }
}
