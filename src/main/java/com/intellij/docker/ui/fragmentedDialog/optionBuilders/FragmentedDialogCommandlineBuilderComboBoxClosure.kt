/*
 * Supplies an empty configuration block for removable option builders, used where no settings are
 * wanted.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

// Default no-op configuration block.
internal object FragmentedDialogCommandlineBuilderComboBoxClosure : (FragmentedDialogRemovableOptionBuilder<*, *>) -> Unit {
  /**
   * Accepts any removable option builder and leaves it exactly as it was.
   */
  override fun invoke(op: FragmentedDialogRemovableOptionBuilder<*, *>) {
  }
}
