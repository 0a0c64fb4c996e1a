/*
 * Supplies an empty configuration block for static text builders that have a browse button,
 * without changing any setting.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderStaticTextWithBrowseButtonClosure : (FragmentedDialogCommandlineBuilder.CmdStaticTextWithBrowseButtonBuilder) -> Unit {
  /**
   * The builder here is not generic and is left untouched.
   */
  override fun invoke(op: FragmentedDialogCommandlineBuilder.CmdStaticTextWithBrowseButtonBuilder) {
  }
}
