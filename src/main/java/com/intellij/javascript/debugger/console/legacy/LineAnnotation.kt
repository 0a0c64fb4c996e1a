package com.intellij.javascript.debugger.console.legacy

/** The annotation of a console line and how many times its message repeated. */
class LineAnnotation(val anno: Annotation, var repeatCount: Int)
