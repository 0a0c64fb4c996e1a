/*
 * Asks a JavaScriptDebugAware for its normalized form of the captured member name, which may come
 * back null.
 */
package com.intellij.javascript.debugger

import com.jetbrains.javascript.debugger.JavaScriptDebugAware

internal class JavaScriptDebugProcessNormalizeMemberNameClosure constructor(private val name: String) : Function1<JavaScriptDebugAware, String?> {
  override fun invoke(it: JavaScriptDebugAware): String? = it.normalizeMemberName(name)
}
