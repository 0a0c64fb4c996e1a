/*
 * Supplies an empty configuration block for labelled text option builders, leaving their current
 * settings unchanged.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderTextWithLabelClosure : (FragmentedDialogCommandlineBuilder.CmdTextWithLabelOptionBuilder) -> Unit {
  /**
   * The builder here is not generic and is never modified.
   */
  override fun invoke(op: FragmentedDialogCommandlineBuilder.CmdTextWithLabelOptionBuilder) {
  }
}
