// Stand-in for the script debugger's FunctionValue: a function in the VM, resolved to its script and position on request.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Promise

interface FunctionValue : ObjectValue {
  /** The function with its script and position loaded. */
  fun resolve(): Promise<FunctionValue>

  val scriptId: Any?

  val openParenLine: Int

  val openParenColumn: Int
}
