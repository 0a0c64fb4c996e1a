package com.intellij.javascript.debugger.console

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.debugger.Vm

/**
 * Prints a failed evaluation's exception message as a console error.
 */
internal class JavaScriptDebuggerConsoleExecuteActionHandlerExecuteClosure2x1(
  val handler: JavaScriptDebuggerConsoleExecuteActionHandler,
  val vm: Vm,
  val throwable: Throwable
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    handler.consolePrinter.submitMessage(vm, true) {
      // Falls back to the throwable's string form if it has no message.
      JavaScriptDebuggerConsoleExecuteActionHandler.executeErrorHandler(this, throwable.message ?: throwable.toString());
    }
  }
}
