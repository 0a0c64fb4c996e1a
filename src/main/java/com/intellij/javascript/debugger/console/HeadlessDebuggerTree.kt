package com.intellij.javascript.debugger.console

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree

/** A debugger value tree that is never put in a window: the web console loads values through it and draws them in its page. */
class HeadlessDebuggerTree(project: Project, editorsProvider: XDebuggerEditorsProvider, sourcePosition: XSourcePosition?, popupActionGroupId: String)
  : XDebuggerTree(project, editorsProvider, sourcePosition, popupActionGroupId) {

  override fun isShowing(): Boolean = true
}
