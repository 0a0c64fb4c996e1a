/*
 * Returns the wrapped connection's current VM on each call, read anew rather than cached, possibly
 * null.
 */
package com.intellij.javascript.debugger.console

import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection

internal class JavaScriptDebuggerConsoleExecuteActionHandlerVmSupplierClosure(val receiver: VmConnection<*>) : () -> Vm? {
  override fun invoke(): Vm? = receiver.vm
}
