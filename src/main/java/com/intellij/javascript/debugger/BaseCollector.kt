package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor

/** A visitor that walks the whole subtree; the debugger's collectors override the nodes they gather and call super to go deeper. */
open class BaseCollector : JSRecursiveWalkingElementVisitor()
