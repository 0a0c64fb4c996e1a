/*
 * Defines an option the user can add or remove, where being selected means its component is
 * visible. Toggling hands the actual change to the onToggle callback, then moves focus to the
 * option if it was selected and reports user activity. Applying passes the component only while it
 * is shown.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog.UserActivityListener
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.wm.IdeFocusManager
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

class FragmentedDialogRemovableOption<C: JComponent, S> internal constructor(
  component: C,
  @Nls tooltip: String?,
  settings: S,
  val apply: (C?, S) -> Unit,
  @param:Nls val name: String,
  @param:Nls val popupHint: String?,
  @param:Nls val popupDescription: String? = null,
  validation: (C, S) -> ValidationInfo?,
  visible: (S) -> Boolean,
  private val canBeSelected: (C, S) -> Boolean,
  computeFocusableComponent: (C) -> JComponent,
  private val userActivityListener: UserActivityListener,
  private val onToggle: (FragmentedDialogRemovableOption<C, S>, toggle: Boolean) -> Unit
)
  : FragmentedDialogAbstractSimpleOption<C, S>(component, tooltip, settings, validation, visible, computeFocusableComponent, userActivityListener) {

  override fun doPerformApply(settings: S?) {
    // A hidden component is passed as null, so apply can tell that the option is unselected.
    apply(component.takeIf { it.isVisible }, settings ?: super.settings)
  }

  fun toggle(selected: Boolean) {
    // The callback runs before the focus request, so a callback that shows the component does so
    // before focus moves to it.
    onToggle(this, selected)
    if (selected) {
      // focus the option once it has been selected
      IdeFocusManager.getGlobalInstance().requestFocus(focusableComponent, true)
    }
    // Activity is reported whether the option was selected or removed.
    userActivityListener.notifyAboutActivity(true)
  }

  fun isCanBeSelected() = canBeSelected(component, settings)

  /**
   * Any code that hides the component also deselects the option.
   */
  fun isSelected() = component.isVisible
}
