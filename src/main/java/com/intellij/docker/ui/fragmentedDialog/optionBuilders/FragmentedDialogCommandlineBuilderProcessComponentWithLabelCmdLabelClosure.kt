/*
 * Acts as a next-component function that ignores its argument and always returns the component
 * captured when it was built.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

class FragmentedDialogCommandlineBuilderProcessComponentWithLabelCmdLabelClosure(private val component: JComponent) : Function1<JComponent, JComponent?> {
  override fun invoke(it: JComponent): JComponent? = component
}
