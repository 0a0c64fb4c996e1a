// Stand-in for the host platform's Tag (fragments DSL): an on/off option of a settings editor, read from and written to the settings.
package com.intellij.execution.ui.utils

class Tag<Settings>(val id: String) {
  var setter: (Settings, Boolean) -> Unit = { _, _ -> }
  var getter: (Settings) -> Boolean = { false }
  var actionHint: String? = null
  var actionDescription: String? = null
  /** Checks the settings while the option is on; a message for what is wrong, or null (kept, not run: the stand-in shows no validation). */
  var validation: ((Settings, com.intellij.execution.ui.TagButton) -> com.intellij.openapi.ui.ValidationInfo?)? = null
}
