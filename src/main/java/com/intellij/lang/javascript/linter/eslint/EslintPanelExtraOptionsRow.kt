/*
 * Places the ESLint panel's extra-options component into a row, stretched to fill the row's full
 * width.
 */
package com.intellij.lang.javascript.linter.eslint

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class EslintPanelExtraOptionsRow(
  private val eslintPanel: EslintPanel,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(eslintPanel.extraOptions)
      .align(AlignX.FILL)
  }
}
