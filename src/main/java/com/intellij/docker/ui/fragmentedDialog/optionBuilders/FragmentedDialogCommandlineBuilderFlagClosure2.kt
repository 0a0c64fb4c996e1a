/*
 * Turns a FragmentedDialogCommandlineBuilder into a function value for flag options: calling it
 * sends the given JComponent to that builder's next method and returns whatever comes back,
 * possibly null.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import javax.swing.JComponent

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arguments passed to the superclass name the target as next(JComponent): JComponent on the
 * builder, with the receiver bound.
 */
internal class FragmentedDialogCommandlineBuilderFlagClosure2(receiver: Any?) : FunctionReferenceImpl(1, receiver,
                                                                                                       FragmentedDialogCommandlineBuilder::class.java,
                                                                                                       "next",
                                                                                                       "next(Ljavax/swing/JComponent;)Ljavax/swing/JComponent;",
                                                                                                       0), Function1<JComponent, JComponent?> {
  override fun invoke(p1: JComponent): JComponent? {
    // This cast fails with ClassCastException if the bound receiver is any other type.
    return (receiver as FragmentedDialogCommandlineBuilder).next(p1)
  }
}
