/*
 * A suspend callback that, when run, submits one console message for the VM. Inside it the
 * handler's shared success routine runs with the call frame, session and debug process, and then
 * the evaluated value is printed.
 */
package com.intellij.javascript.debugger.console

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XValue
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView

internal class JavaScriptDebuggerConsoleExecuteActionHandlerExecuteCallbackEvaluatedClosure1x1(
  val handler: JavaScriptDebuggerConsoleExecuteActionHandler,
  val vm: Vm,
  val result: XValue,
  val currentCallFrame: CallFrameView?,
  val session: XDebugSession,
  val debugProcess: JavaScriptDebugProcess<*>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    handler.consolePrinter.submitMessage(vm, true) {
      // The success routine runs before the value is printed, so its output comes first within the
      // same message.
      JavaScriptDebuggerConsoleExecuteActionHandler.executeSuccessHandler(this, handler, currentCallFrame, session, debugProcess)
      printValue(result)
    }
  }
}
