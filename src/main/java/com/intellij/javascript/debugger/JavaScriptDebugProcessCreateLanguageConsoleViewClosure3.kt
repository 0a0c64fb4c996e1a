/*
 * Asks the process whether commands can run now; the given console view plays no part in the
 * answer.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleView

internal class JavaScriptDebugProcessCreateLanguageConsoleViewClosure3(private val process: JavaScriptDebugProcess<*>) : Function1<LanguageConsoleView?, Boolean> {
  override fun invoke(view: LanguageConsoleView?): Boolean = process.checkCanPerformCommands()
}
