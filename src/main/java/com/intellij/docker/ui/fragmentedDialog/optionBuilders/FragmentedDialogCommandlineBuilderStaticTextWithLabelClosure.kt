/*
 * Supplies an empty configuration block for labelled static text option builders, so their
 * settings are not changed.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderStaticTextWithLabelClosure : (FragmentedDialogCommandlineBuilder.CmdStaticTextWithLabelOptionBuilder<*, *>) -> Unit {
  /**
   * Accepts the builder and modifies nothing.
   */
  override fun invoke(op: FragmentedDialogCommandlineBuilder.CmdStaticTextWithLabelOptionBuilder<*, *>) {
  }
}
