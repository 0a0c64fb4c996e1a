/*
 * Holds a completion callback that ignores its Void argument and does nothing.
 */
package com.intellij.docker.utils

val EdtCompletionNoOp: (v: Void?) -> Unit = {}
