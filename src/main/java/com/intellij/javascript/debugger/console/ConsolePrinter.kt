package com.intellij.javascript.debugger.console

import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.xdebugger.frame.XValue
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Vm

/** Prints the messages of a debug process's VMs into its console, in the order they are submitted. */
interface ConsolePrinter {
  var enabled: Boolean

  /** A VM message; [messageFactory] makes it from its data when it is printed. */
  suspend fun <T : Any> submitMessage(vm: Vm, flushNow: Boolean, messageData: T, messageFactory: (T) -> ConsoleMessage)

  /** A message the printer writes through a message builder. */
  suspend fun submitMessage(vm: Vm, flushNow: Boolean = false, printer: (ConsoleMessageBuilder) -> Unit)

  suspend fun clear()

  suspend fun start()

  suspend fun stop()

  /** A message written by [block] alone, shown at once. */
  suspend fun print(vm: Vm, block: ConsoleMessageBuilder.() -> Unit) {
    submitMessage(vm, true) { it.block() }
  }

  /** An evaluation result: [block] starts the message, the value follows. */
  suspend fun printValue(vm: Vm, value: XValue, block: ConsoleMessageBuilder.() -> Unit) {
    submitMessage(vm, true) {
      it.block()
      it.printValue(value, false)
    }
  }

  /** An evaluation result read from the VM: [block] starts the message, the value follows, shown as an error when it was thrown. */
  suspend fun printEvaluateResult(vm: Vm, result: EvaluateResult, debugProcess: JavaScriptDebugProcess<*>, text: String,
                                  console: LanguageConsoleView, block: ConsoleMessageBuilder.() -> Unit) {
    submitMessage(vm, true) {
      it.block()
      val contentType = if (result.wasThrown) ConsoleViewContentType.ERROR_OUTPUT else ConsoleViewContentType.NORMAL_OUTPUT
      it.printAndStoreValueToInspect(result.value, text, contentType, false)
    }
  }
}
