/*
 * Getter half of a boolean binding that maps the variable completion kind to a checkbox state.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.settings.JSApplicationSettings

internal class JSCodeCompletionConfigurableCreateContentClosure1x4x3x1(private val settings: JSApplicationSettings) : () -> Boolean {
  // Selected unless variables are completed by names only
  override fun invoke(): Boolean {
    // Any kind other than NAMES_ONLY, such as TYPES_FOR_PARAMS, yields true.
    return settings.variableCompletionKind != JSApplicationSettings.VariableCompletionKind.NAMES_ONLY
  }
}
