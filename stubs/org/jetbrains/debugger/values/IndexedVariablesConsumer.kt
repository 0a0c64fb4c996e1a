// Stand-in for the script debugger's IndexedVariablesConsumer: receives array elements in ranges.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.debugger.Variable

abstract class IndexedVariablesConsumer : Obsolescent {
  abstract fun consumeVariables(variables: List<Variable>)

  override fun isObsolete(): Boolean = false
}
