package com.intellij.javascript.debugger

import org.jetbrains.debugger.PromiseDebuggerEvaluator
import org.jetbrains.debugger.VariableContext

/**
 * Evaluates JavaScript in a frame that another debugger shows (a script engine inside a JVM debuggee): the expression goes
 * to the frame's own evaluate context as it is written.
 */
open class JavaScriptDebuggerEvaluator(context: VariableContext) : PromiseDebuggerEvaluator(context)
