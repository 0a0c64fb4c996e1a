package com.intellij.javascript.debugger

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import java.util.concurrent.atomic.AtomicInteger

/** Adds a tab of its own (such as the loaded scripts) to the debugger window of a JavaScript session. */
interface RunnerContentProvider {
  fun registerContent(ui: RunnerLayoutUi, debugProcess: JavaScriptDebugProcess<out VmConnection<Vm>>, tabIdCounter: AtomicInteger)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<RunnerContentProvider> = ExtensionPointName("com.intellij.javascript.debugger.runnerContentProvider")
  }
}
