/*
 * Supplies an empty configuration block for labelled static combo-box option builders.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderStaticComboBoxWithLabelClosure : (FragmentedDialogStaticOptionBuilder<*, *>) -> kotlin.Unit {
  /**
   * Nothing is read from or set on the builder.
   */
  override fun invoke(op: FragmentedDialogStaticOptionBuilder<*, *>) {
  }
}
