/*
 * Closure over a commandline builder that does nothing, usable where a setup block is required but
 * nothing needs configuring.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder

internal object FragmentedDialogCommandlineClosure : Function1<FragmentedDialogCommandlineBuilder<*>, Unit> {
  override fun invoke(builder: FragmentedDialogCommandlineBuilder<*>) {}
}
