/*
 * Evaluates an expression in one paused Nashorn stack frame. The work is queued as a command on
 * the debugger manager thread, and the caller gets a promise that the command settles. The command
 * either resolves it with the wrapped value or rejects it with any Throwable raised.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.engine.events.DebuggerContextCommandImpl
import com.intellij.debugger.impl.PrioritizedTask
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager
import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.debugger.EvaluateResult

internal class NashornCallFrameEvaluateContext(private val frame: StackFrameProxyImpl, valueManager: JdiValueManager) : EvaluateContextBase<JdiValueManager>(valueManager) {
  override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: Project?): Promise<EvaluateResult> {
    val promise = AsyncPromise<EvaluateResult>()
    val managerThread = valueManager.managerThread

    val debuggerContext = valueManager.debugProcess.debuggerContext
    // The evaluation runs inside threadAction, where the suspend context is available, and builds
    // its evaluation context from that context and the stored frame.
    val task= object : DebuggerContextCommandImpl(debuggerContext) {
      override fun getPriority() = PrioritizedTask.Priority.NORMAL

      override fun threadAction(suspendContext: SuspendContextImpl) {
        try {
          promise.setResult(EvaluateResult(doEvaluate(expression, frame, valueManager, EvaluationContextImpl(suspendContext, frame, null)), false))
        }
        catch (e: Throwable) {
          promise.setError(e)
        }
      }
    }
    managerThread.schedule(task)
    // The promise is returned before the task runs, so callers must wait on it rather than read a
    // result directly.
    return promise
  }
}
