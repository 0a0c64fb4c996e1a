// Stand-in for the script debugger's VariableImpl: a variable with a known value.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

open class VariableImpl(override val name: String,
                        value: Value?,
                        override val valueModifier: ValueModifier? = null) : Variable {
  @Volatile
  final override var value: Value? = value
    private set

  /** Shows a value set through the VM before the variables are read again. */
  fun forceValue(newValue: Value?) {
    value = newValue
  }

  override val isMutable: Boolean
    get() = valueModifier != null

  override fun toString(): String = "[Variable: name=$name, value=$value]"
}
