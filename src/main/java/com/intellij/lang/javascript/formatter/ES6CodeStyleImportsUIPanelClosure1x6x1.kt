/*
 * Turns a PathMappingOption into its presentableText, for use where option display text is needed.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.PathMappingOption

internal object ES6CodeStyleImportsUIPanelClosure1x6x1 : (PathMappingOption) -> String {
  override fun invoke(it: PathMappingOption): String = it.presentableText
}
