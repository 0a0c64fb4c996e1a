/*
 * Defines the abstract base, annotated with FragmentedDialogDsl, that each option builder extends;
 * build is the only member a subclass must supply.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import javax.swing.JComponent

/**
 * Builds one option of a fragmented dialog.
 */
@FragmentedDialogDsl
abstract class FragmentedDialogOptionBuilder<C : JComponent, S> {
  abstract fun build(): FragmentedDialogOption<C, S>
}
