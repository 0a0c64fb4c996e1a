/*
 * Builds a removable option backed by a boolean in the settings, with the component's visibility
 * carrying that value. The getter sets the initial visibility at build time, and the default
 * onToggle shows or hides the component. Apply writes the current visibility back through the
 * setter.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
open class FragmentedDialogBooleanOptionBuilder<C : JComponent, S>(
  @Nls name: String,
  component: C,
  settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener,
  onToggle: (FragmentedDialogRemovableOption<C, S>, toggle: Boolean) -> Unit = { option, value -> option.component.isVisible = value }
)
  : FragmentedAbstractDialogRemovableOptionBuilder<C,S>(name, component, settings, userActivityListener, onToggle) {

  // With the default getter the option starts hidden.
  var getter: (s: S) -> Boolean = { s -> false }
  // With the default setter, apply stores nothing.
  var setter: (s: S, value: Boolean) -> Unit = { s, value ->  }

  override fun build(): FragmentedDialogRemovableOption<C, S> {
    // Getter, setter and other properties must be assigned before build(), because they are read
    // here and captured below.
    component.isVisible = getter(settings)
    // Apply ignores its component argument and reads visibility directly. For example, if the
    // getter returns true, the option starts shown. If the user removes it, the default onToggle
    // hides it, and apply then calls setter(s, false).
    return FragmentedDialogRemovableOption(component, tooltip, settings,
                                           apply = { _, s -> setter(s, component.isVisible) },
                                           name = name,
                                           popupHint = popupHint,
                                           popupDescription = popupDescription,
                                           validation = validation,
                                           visible = { component.isVisible },
                                           canBeSelected = canBeSelected,
                                           computeFocusableComponent = focusableComponent,
                                           userActivityListener = userActivityListener,
                                           onToggle = onToggle
    )
  }
}
