/*
 * Supplies an empty configuration block for text option builders that have a browse button, so
 * nothing is changed.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderTextWithBrowseButtonClosure : (FragmentedDialogCommandlineBuilder.CmdTextWithBrowseButtonBuilder<*, *>) -> Unit {
  /**
   * Accepts the builder and leaves it untouched.
   */
  override fun invoke(op: FragmentedDialogCommandlineBuilder.CmdTextWithBrowseButtonBuilder<*, *>) {
  }
}
