/*
 * Holds the shared DSL state for builders of removable options. This is the display name, the
 * onToggle callback, a selection predicate, and the popup hint and description, which subclasses
 * pass into the option they build.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
abstract class FragmentedAbstractDialogRemovableOptionBuilder<C : JComponent, S>(
  @param:Nls val name: String,
  component: C, settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener,
  protected val onToggle: (FragmentedDialogRemovableOption<C, S>, toggle: Boolean) -> Unit
) : FragmentedDialogSimpleOptionBuilder<C, S>(component, settings, userActivityListener) {

  /**
   * By default the option can be selected for any component and settings.
   */
  var canBeSelected: (C, S) -> Boolean = { _, _ -> true}

  @Nls
  var popupHint: String? = null

  @Nls
  var popupDescription: String? = null

}
