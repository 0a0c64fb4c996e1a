/*
 * Decides whether a console view may run commands by asking the process; the view argument is
 * ignored.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleView

internal class JavaScriptDebugProcessCreateLanguageConsoleViewClosure2(private val process: JavaScriptDebugProcess<*>) : Function1<LanguageConsoleView?, Boolean> {
  override fun invoke(view: LanguageConsoleView?): Boolean = process.checkCanPerformCommands()
}
