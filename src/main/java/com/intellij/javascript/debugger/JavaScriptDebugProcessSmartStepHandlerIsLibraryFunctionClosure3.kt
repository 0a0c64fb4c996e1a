/*
 * Maps a script to whether the debug process classifies it as a library file.
 */
package com.intellij.javascript.debugger

import org.jetbrains.debugger.Script

internal class JavaScriptDebugProcessSmartStepHandlerIsLibraryFunctionClosure3(private val debugProcess: JavaScriptDebugProcess<*>) : (Script) -> Boolean {
  override fun invoke(script: Script): Boolean = debugProcess.isLibraryFile(script)
}
