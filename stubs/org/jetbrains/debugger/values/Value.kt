// Stand-in for the script debugger's Value: a value read from the VM.
package org.jetbrains.debugger.values

interface Value {
  val type: ValueType

  /** The value as the VM prints it, null for objects that have no plain form. */
  val valueString: String?
}
