/*
 * Works as a function from a virtual file and project to a JavaScriptConsolePsiFile bound to the
 * captured execute handler. It builds a new file on each call.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.console.JavaScriptConsolePsiFile
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

internal class JavaScriptDebugProcessCreateLanguageConsoleViewHelperClosure2(private val consoleExecuteActionHandler: JavaScriptDebuggerConsoleExecuteActionHandler) : Function2<VirtualFile, Project, PsiFile> {
  override fun invoke(file: VirtualFile, project: Project): PsiFile = JavaScriptConsolePsiFile(project, file, consoleExecuteActionHandler)
}
