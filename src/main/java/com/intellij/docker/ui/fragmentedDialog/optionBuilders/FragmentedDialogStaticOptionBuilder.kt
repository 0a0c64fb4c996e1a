/*
 * Builds a non-removable option: build() runs init on the component and settings, then wraps them
 * with the tooltip, validation, apply and focus resolver into a FragmentedDialogSimpleOption,
 * passing a constant true predicate.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogSimpleOption
import javax.swing.JComponent

@FragmentedDialogDsl
open class FragmentedDialogStaticOptionBuilder<C : JComponent, S>(
  componentVal: C,
  settingsVal: S,
  userActivityListenerVal: FragmentedDialog.UserActivityListener,
) : FragmentedDialogSimpleOptionBuilder<C, S>(componentVal, settingsVal, userActivityListenerVal) {

  /**
   * Unlike the removable builder's apply, this lambda receives a non-null component.
   */
  var apply: (c: C, s: S) -> Unit = { _, _ -> }
  var init: (c: C, s: S) -> Unit = { _, _ -> }

  override fun build(): FragmentedDialogOption<C, S> {
    // Runs before construction, once for each build() call.
    init(component, settings)
    return FragmentedDialogSimpleOption(component, tooltip, settings, validation, { true }, apply, focusableComponent, userActivityListener)
  }
}
