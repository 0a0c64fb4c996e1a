/*
 * Builds one console message from an evaluation result and picks the output style by whether the
 * evaluation threw. A thrown value is printed and stored for inspection as error output. Otherwise
 * the shared success routine runs first, then the value is printed in a style derived from its
 * value key. Both paths print through the debug process's global evaluator with the source text
 * and console.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.xdebugger.XDebugSession
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView

internal class JavaScriptDebuggerConsoleExecuteActionHandlerExecuteClosure1x1(
  val handler: JavaScriptDebuggerConsoleExecuteActionHandler,
  val vm: Vm,
  val evaluateResult: EvaluateResult,
  val debugProcess: JavaScriptDebugProcess<*>,
  val text: String,
  val console: LanguageConsoleView,
  val currentCallFrame: CallFrameView,
  val session: XDebugSession
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    handler.consolePrinter.submitMessage(vm, true) {
      // The error branch never calls the success routine.
      if (evaluateResult.wasThrown) {
        append("\u200c", ConsoleViewContentType.ERROR_OUTPUT)
        debugProcess.getGlobalEvaluator().printAndStoreValueToInspect(evaluateResult.value, text,
                                                                 ConsoleViewContentType.ERROR_OUTPUT, console)
        append("\n", ConsoleViewContentType.ERROR_OUTPUT);
      }
      else {
        JavaScriptDebuggerConsoleExecuteActionHandler.executeSuccessHandler(this, handler, currentCallFrame, session, debugProcess)
        // The content type comes from getValueKey on the value, so values with different keys can
        // print in different styles.
        debugProcess.getGlobalEvaluator().printAndStoreValueToInspect(evaluateResult.value, text,
                                                                 ConsoleViewContentType.getConsoleViewType (JavaScriptDebuggerConsoleExecuteActionHandler.getValueKey (evaluateResult.value)), console)
        // Each branch ends with a newline in its own style, so the next output starts on a fresh
        // line.
        append("\n", ConsoleViewContentType.NORMAL_OUTPUT);
      }
    }
  }
}
