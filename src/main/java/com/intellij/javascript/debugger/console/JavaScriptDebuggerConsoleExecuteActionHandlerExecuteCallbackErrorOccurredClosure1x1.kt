/*
 * Queues one message for the VM through the handler's console printer, passing the printer's
 * builder and the stored error text to the handler's shared error routine.
 */
package com.intellij.javascript.debugger.console

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.debugger.Vm

internal class JavaScriptDebuggerConsoleExecuteActionHandlerExecuteCallbackErrorOccurredClosure1x1(
  val handler: JavaScriptDebuggerConsoleExecuteActionHandler,
  val vm: Vm,
  val errorMessage: String
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    handler.consolePrinter.submitMessage(vm, true) {
      JavaScriptDebuggerConsoleExecuteActionHandler.executeErrorHandler(this, errorMessage)
    }
  }
}
