package com.intellij.javascript.debugger

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.xdebugger.ui.XDebugTabLayouter
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import java.util.concurrent.atomic.AtomicInteger

/** Lays out the debugger window of a JavaScript session: the tabs the registered content providers add, in their order. */
internal class JSDebugTabLayouter(private val debugProcess: JavaScriptDebugProcess<*>) : XDebugTabLayouter() {
  override fun registerAdditionalContent(ui: RunnerLayoutUi) {
    val tabIdCounter = AtomicInteger()
    @Suppress("UNCHECKED_CAST")
    val process = debugProcess as JavaScriptDebugProcess<out VmConnection<Vm>>
    for (provider in RunnerContentProvider.EP_NAME.extensionList) {
      provider.registerContent(ui, process, tabIdCounter)
    }
  }
}
