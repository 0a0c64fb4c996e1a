package com.intellij.javascript.debugger

import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider

/** Watches, conditions and evaluated expressions of JavaScript sessions are edited as JavaScript. */
class JSDebuggerEditorsProvider : XDebuggerEditorsProvider() {
  override fun getFileType(): FileType = JavaScriptFileType.INSTANCE
}
