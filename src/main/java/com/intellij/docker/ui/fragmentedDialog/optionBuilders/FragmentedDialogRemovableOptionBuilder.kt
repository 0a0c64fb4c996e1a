/*
 * Builds a removable dialog option from caller-set lambdas and inherited properties. build() runs
 * init once on the component and settings, then packs everything into a
 * FragmentedDialogRemovableOption. Unless a custom onToggle is passed, toggling the option shows
 * or hides its component.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
open class FragmentedDialogRemovableOptionBuilder<C : JComponent, S>(
  @Nls name: String,
  componentVal: C,
  settingsVal: S,
  userActivityListenerVal: FragmentedDialog.UserActivityListener,
  onToggle: (FragmentedDialogRemovableOption<C, S>, Boolean) -> Unit = { optionVal: FragmentedDialogRemovableOption<C, S>, selected: Boolean ->
    optionVal.component.isVisible = selected
  },
) : FragmentedAbstractDialogRemovableOptionBuilder<C, S>(name, componentVal, settingsVal, userActivityListenerVal, onToggle) {
  var apply: (c: C?, s: S) -> Unit = { _, _ -> }

  // Defaults to false for every settings value, and the predicate is handed unchanged to the built
  // option.
  var visible: (S) -> Boolean = { _ -> false }

  var init: (C, S) -> Unit = { _, _ -> }

  override fun build(): FragmentedDialogRemovableOption<C, S> {
    // Runs before the option object exists, so each build() call repeats any side effects of init.
    init(component, settings)
    return FragmentedDialogRemovableOption(component, tooltip, settings, apply, name, popupHint, popupDescription, validation, visible,
                                           canBeSelected, focusableComponent, userActivityListener, onToggle)
  }
}
