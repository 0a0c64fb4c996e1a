/*
 * Supplies an empty configuration block for labelled combo-box removable option builders, so
 * nothing is changed.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderComboBoxWithLabelClosure : (FragmentedDialogRemovableOptionBuilder<*, *>) -> kotlin.Unit {
  /**
   * The builder is received but never touched.
   */
  override fun invoke(op: FragmentedDialogRemovableOptionBuilder<*, *>) {
  }
}
