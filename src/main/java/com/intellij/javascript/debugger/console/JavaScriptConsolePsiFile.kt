package com.intellij.javascript.debugger.console

import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The PSI file of the debugger console's input line; its context follows the current frame (see
 * [JavaScriptDebuggerConsoleExecuteActionHandler]) and the handler holds the variables its completion offers.
 */
class JavaScriptConsolePsiFile(project: Project, file: VirtualFile, val consoleExecuteActionHandler: JavaScriptDebuggerConsoleExecuteActionHandler) :
  JSExpressionCodeFragmentImpl(project, file, null)
