package com.intellij.javascript.debugger.nashorn.jdi

import org.jetbrains.debugger.BasicDebuggerViewSupport

/**
 * Shows the values of a JVM debuggee's script frames; Java objects that reach them keep the plain presentation.
 */
open class JavaDebuggerViewSupport : BasicDebuggerViewSupport()
