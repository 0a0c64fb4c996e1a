/*
 * A JavaScript suspend context that asks the process's value marker provider for reference ids
 * once, on creation; the ids stay null when there is no provider.
 */
package com.intellij.javascript.debugger

import org.jetbrains.debugger.ExecutionStackView
import org.jetbrains.debugger.SuspendContextView
import org.jetbrains.debugger.Vm

open class JavaScriptSuspendContext(debugProcess: JavaScriptDebugProcess<*>, activeStack: ExecutionStackView, activeVm: Vm) : SuspendContextView(debugProcess, activeStack, activeVm) {
  internal val markersRefIds = debugProcess.valueMarkerProvider?.computeRefIds()
}
