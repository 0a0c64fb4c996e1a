// Stand-in for the script debugger's Variable: a named value of a scope or object.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

interface Variable {
  val name: String

  val value: Value?

  val isReadable: Boolean
    get() = true

  val isMutable: Boolean
    get() = false

  val valueModifier: ValueModifier?
    get() = null
}
