// Stand-in for the script debugger's CallFrameBase: a call frame whose scopes are computed on first use.
package org.jetbrains.debugger

import com.intellij.openapi.util.NotNullLazyValue
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.values.Value

abstract class CallFrameBase(override val functionName: String?,
                             override val line: Int,
                             override val column: Int,
                             override val evaluateContext: EvaluateContext) : CallFrame {
  protected var hasOnlyGlobalScope: Boolean = false

  protected lateinit var scopes: NotNullLazyValue<List<Scope>>

  override val variableScopes: List<Scope>
    get() = scopes.value

  override val isFromAsyncStack: Boolean
    get() = false

  override val returnValue: Value?
    get() = null

  /** The frame's `this`, null when it has none. */
  open val receiverVariable: Promise<Variable?>
    get() = resolvedPromise(null)
}
