// Stand-in for the script debugger's EvaluateContext: evaluates expressions in a frame or globally.
package org.jetbrains.debugger

import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.Value

interface EvaluateContext {
  fun evaluate(expression: String, additionalContext: Map<String, Any>? = null, enableBreak: Boolean = false, project: Project? = null): Promise<EvaluateResult>

  fun withValueManager(objectGroup: String): EvaluateContext = this

  fun refreshOnDone(promise: Promise<*>): Promise<*> = promise

  fun releaseObjects() {
  }

  /** Value of `this` where the VM can give it without evaluating. */
  fun getThisValue(): Value? = null
}
