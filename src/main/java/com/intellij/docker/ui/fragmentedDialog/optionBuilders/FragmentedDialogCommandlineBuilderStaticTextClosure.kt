/*
 * Supplies an empty configuration block for static text option builders, leaving each one
 * unchanged.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderStaticTextClosure : (FragmentedDialogCommandlineBuilder.CmdStaticTextOptionBuilder<*, *>) -> Unit {
  /**
   * Accepts the builder and leaves it untouched.
   */
  override fun invoke(op: FragmentedDialogCommandlineBuilder.CmdStaticTextOptionBuilder<*, *>) {
  }
}
