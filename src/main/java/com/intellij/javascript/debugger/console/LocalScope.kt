package com.intellij.javascript.debugger.console

import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType

/** The innermost scope of the frame's own variables, null when the frame has none. */
fun getLocalScope(callFrame: CallFrame): Scope? = callFrame.variableScopes.firstOrNull { it.type == ScopeType.LOCAL }
