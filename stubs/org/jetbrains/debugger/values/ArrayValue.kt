// Stand-in for the script debugger's ArrayValue: an array in the VM.
package org.jetbrains.debugger.values

interface ArrayValue : ObjectValue {
  val length: Int
}
