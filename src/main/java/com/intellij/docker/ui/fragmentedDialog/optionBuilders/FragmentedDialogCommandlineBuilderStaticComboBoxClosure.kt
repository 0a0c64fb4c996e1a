/*
 * Supplies an empty configuration block for static option builders that back combo boxes.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderStaticComboBoxClosure : (FragmentedDialogStaticOptionBuilder<*, *>) -> Unit {
  /**
   * The builder is left exactly as it was received.
   */
  override fun invoke(op: FragmentedDialogStaticOptionBuilder<*, *>) {
  }
}
