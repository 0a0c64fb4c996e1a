/*
 * Wraps one FragmentedDialog.UserActivityListener and forwards each activity notification to it
 * unchanged. It also exposes the wrapped listener's method as a function, so two wrappers around
 * the same listener are equal and have the same hash code.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog

import kotlin.jvm.internal.FunctionAdapter

internal class FragmentedDialogCommandlineBuilderMyDelegateClosure(private val delegate: FragmentedDialog.UserActivityListener) : FragmentedDialog.UserActivityListener, FunctionAdapter {
  override fun notifyAboutActivity(isActionRequired: Boolean) {
    // The flag is passed through exactly as received.
    delegate.notifyAboutActivity(isActionRequired)
  }

  /**
   * Each read creates a new bound reference, but references to the same method on the same
   * receiver are equal; equals and hashCode depend on this.
   */
  override val functionDelegate: Function<*>
    get() = delegate::notifyAboutActivity

  // Two adapters are equal when they wrap the same listener function.
  override fun equals(other: Any?): Boolean {
    return other is FragmentedDialog.UserActivityListener && other is FunctionAdapter &&
           functionDelegate == other.functionDelegate
  }

  /**
   * Kept consistent with equals by hashing the same function reference.
   */
  override fun hashCode(): Int {
    return functionDelegate.hashCode()
  }
}
