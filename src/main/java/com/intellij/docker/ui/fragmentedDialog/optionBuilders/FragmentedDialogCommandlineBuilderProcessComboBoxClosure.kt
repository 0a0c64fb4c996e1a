/*
 * Provides the builder's next method as a function value for process combo boxes: each call
 * forwards the JComponent to the bound FragmentedDialogCommandlineBuilder and returns its result,
 * which may be null.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The superclass arguments mark this as a one-argument bound reference to next(JComponent) on the
 * receiver.
 */
class FragmentedDialogCommandlineBuilderProcessComboBoxClosure(receiver: Any?) : FunctionReferenceImpl(1, receiver,
                                                                                                        FragmentedDialogCommandlineBuilder::class.java,
                                                                                                        "next",
                                                                                                        "next(Ljavax/swing/JComponent;)Ljavax/swing/JComponent;",
                                                                                                        0), Function1<JComponent, JComponent?> {
  override fun invoke(p1: JComponent): JComponent? {
    // A receiver that is not a FragmentedDialogCommandlineBuilder makes this throw
    // ClassCastException.
    return (receiver as FragmentedDialogCommandlineBuilder).next(p1)
  }
}
