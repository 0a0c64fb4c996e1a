// Stand-in for the host platform's ComponentPredicate: a condition on components that tells its listeners when it changes.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)

  companion object {
    /** A predicate that always has [value]. */
    fun fromValue(value: Boolean): ComponentPredicate = object : ComponentPredicate() {
      override fun invoke(): Boolean = value

      override fun addListener(listener: (Boolean) -> Unit) {}
    }
  }
}
