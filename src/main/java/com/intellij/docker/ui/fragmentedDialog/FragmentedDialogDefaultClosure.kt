/*
 * Closure over a dialog builder that does nothing, usable as an empty default setup.
 */
package com.intellij.docker.ui.fragmentedDialog

internal object FragmentedDialogDefaultClosure : Function1<FragmentedDialogBuilder<*>, Unit> {
  override fun invoke(builder: FragmentedDialogBuilder<*>) {}
}
