/*
 * Provides a LanguageConsoleImpl helper whose PSI file wraps the given light virtual file in a
 * JavaScriptConsolePsiFile. That file is bound to the console's execute handler and uses the
 * helper's project.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.javascript.debugger.console.JavaScriptConsolePsiFile
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.testFramework.LightVirtualFile

class JavaScriptDebugProcessCreateLanguageConsoleViewHelperClosure internal constructor(private val file: LightVirtualFile, private val consoleExecuteActionHandler: JavaScriptDebuggerConsoleExecuteActionHandler, project: Project) : LanguageConsoleImpl.Helper(project, file) {
  /**
   * Builds a new PSI file on every call instead of reusing an earlier one.
   */
  override fun getFile(): PsiFile {
    return JavaScriptConsolePsiFile(this.project, file, consoleExecuteActionHandler)
  }
}
