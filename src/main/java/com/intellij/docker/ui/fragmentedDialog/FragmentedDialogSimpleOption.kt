package com.intellij.docker.ui.fragmentedDialog

import com.intellij.openapi.ui.ValidationInfo
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

/**
 * An option that is always part of the dialog: its value is applied whenever the dialog applies.
 */
class FragmentedDialogSimpleOption<C : JComponent, S> internal constructor(
  component: C,
  @Nls tooltip: String?,
  settings: S,
  validation: (C, S) -> ValidationInfo?,
  visible: (S) -> Boolean,
  private val apply: (C, S) -> Unit,
  computeFocusableComponent: (C) -> JComponent,
  userActivityListener: FragmentedDialog.UserActivityListener,
) : FragmentedDialogAbstractSimpleOption<C, S>(component, tooltip, settings, validation, visible, computeFocusableComponent, userActivityListener) {
  override fun doPerformApply(settings: S?) {
    apply(component, settings ?: super.settings)
  }
}
