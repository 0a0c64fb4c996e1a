package com.intellij.lang.javascript.linter.eslint

import com.intellij.ui.dsl.builder.Row

/**
 * The check box that turns the additional rules directory on; its text is the row's label.
 */
internal class RulesDirRow(
  private val eslintPanel: EslintPanel,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(eslintPanel.rulesDirCheckBox)
  }
}
