/*
 * Holds the component, settings and activity listener shared by simple option builders, plus an
 * optional tooltip, validation and focus-target resolver that subclasses pass into the options
 * they build.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
abstract class FragmentedDialogSimpleOptionBuilder<C : JComponent, S>(
  protected val component: C,
  protected val settings: S,
  internal val userActivityListener: FragmentedDialog.UserActivityListener,
) : FragmentedDialogOptionBuilder<C, S>() {
  @Nls
  var tooltip: String? = null

  /**
   * By default no validation problem is reported.
   */
  var validation: (C, S) -> ValidationInfo? = { _, _ -> null }

  /**
   * A TagButton resolves through its validator tag provider, a ComponentWithLabel focuses its
   * inner component, and anything else focuses itself.
   */
  var focusableComponent: (c: C) -> JComponent = { c: C ->
    when (c) {
      is TagButton -> TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER.apply(c) as JComponent
      is FragmentedDialogCommandlineBuilder.ComponentWithLabel<*> -> c.component
      else -> c
    }
  }
}
