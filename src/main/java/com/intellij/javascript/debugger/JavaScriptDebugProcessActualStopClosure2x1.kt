/*
 * Consumer that ignores the value it receives and closes the debug process's connection whenever
 * it is called.
 */
package com.intellij.javascript.debugger

import java.util.function.Consumer

internal class JavaScriptDebugProcessActualStopClosure2x1(private val process: JavaScriptDebugProcess<*>) : Consumer<Any?> {
  override fun accept(value: Any?) {
    process.closeConnection()
  }
}
