/*
 * Setter half of a boolean binding, turning a checkbox state into a variable completion kind.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class JSCodeCompletionConfigurableCreateContentClosure1x4x3x2(private val settings: JSApplicationSettings) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    // true stores TYPES_FOR_PARAMS and false stores NAMES_ONLY, so no other kind is ever written
    // here.
    settings.variableCompletionKind = if (it) JSApplicationSettings.VariableCompletionKind.TYPES_FOR_PARAMS
    else JSApplicationSettings.VariableCompletionKind.NAMES_ONLY
  }
}
