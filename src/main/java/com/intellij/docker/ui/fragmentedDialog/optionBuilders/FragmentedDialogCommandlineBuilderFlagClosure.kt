/*
 * Supplies an empty configuration block for boolean option builders, applied when a caller gives
 * no block.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderFlagClosure : (FragmentedDialogBooleanOptionBuilder<*, *>) -> Unit {
  /**
   * The builder is received and left unchanged.
   */
  override fun invoke(op: FragmentedDialogBooleanOptionBuilder<*, *>) {
  }
}
