/*
 * Supplies an empty configuration block for text option builders, leaving every setting as it was.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderTextClosure : (FragmentedDialogCommandlineBuilder.CmdTextOptionBuilder<*, *>) -> Unit {
  /**
   * The builder is received and left unchanged.
   */
  override fun invoke(op: FragmentedDialogCommandlineBuilder.CmdTextOptionBuilder<*, *>) {
  }
}
