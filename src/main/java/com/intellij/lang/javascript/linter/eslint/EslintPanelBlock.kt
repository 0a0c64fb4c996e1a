/*
 * Builds the ESLint settings form: an unlabeled rules-directory row, then labeled rows for an
 * additional rules directory and extra options, each group followed by a separator.
 */
package com.intellij.lang.javascript.linter.eslint

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.ui.dsl.builder.Panel

internal class EslintPanelBlock(
  private val eslintPanel: EslintPanel,
) : (Panel) -> Unit {
  override fun invoke(p: Panel) {
    p.row(null, RulesDirRow(eslintPanel))
    p.separator()
    p.row(JavaScriptBundle.message("eslint.configurable.additionalRulesDir.label"), AdditionalRulesDirRow(eslintPanel))
    p.row(JavaScriptBundle.message("eslint.configurable.extraOptions.label"), EslintPanelExtraOptionsRow(eslintPanel))
    p.separator()
  }
}
