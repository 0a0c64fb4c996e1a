package com.intellij.lang.javascript.linter.eslint

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
 * The additional rules directory, stretched to the full row width.
 */
internal class AdditionalRulesDirRow(
  private val eslintPanel: EslintPanel,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(eslintPanel.additionalRulesDir)
      .align(AlignX.FILL)
  }
}
