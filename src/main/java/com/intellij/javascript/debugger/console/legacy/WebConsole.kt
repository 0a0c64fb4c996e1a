package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import org.jetbrains.debugger.Vm

/** The editor-based debugger console as its printer sees it. */
interface WebConsole : ConsoleView {
  fun increaseLastMessageRepeatCount()

  /** A new builder for one message of the VM. */
  fun getMessageBuilder(vm: Vm): ConsoleMessageBuilder
}
