/*
 * Wraps a command name and a commandline setup block as a dialog-builder closure; invoking it
 * registers that command on the given builder through commandLine.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder

internal class FragmentedDialogCommandlineClosure2<S>(private val command: String, private val setup: FragmentedDialogCommandlineBuilder<S>.() -> Unit) :
  Function1<FragmentedDialogBuilder<S>, Unit> {
  override fun invoke(builder: FragmentedDialogBuilder<S>) {
    builder.commandLine(command, setup)
  }
}
