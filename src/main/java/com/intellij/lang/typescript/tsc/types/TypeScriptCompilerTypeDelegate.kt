/*
 * Base for JS types that wrap a compiler Type: equivalence compares only the wrapped compiler
 * types, and type text is a placeholder built from the runtime class name.
 */
package com.intellij.lang.typescript.tsc.types

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerType
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.util.ProcessingContext

abstract class TypeScriptCompilerTypeDelegate(val tscType: Type, source: JSTypeSource)
  : JSTypeBaseImpl(source), TypeScriptCompilerType {

  override fun isEquivalentToWithSameClass(type: JSType, context: ProcessingContext?, allowResolve: Boolean): Boolean {
    // The cast assumes type is also a TypeScriptCompilerTypeDelegate; any other class throws
    // ClassCastException.
    return tscType == (type as TypeScriptCompilerTypeDelegate).tscType
  }

  override fun buildTypeTextImpl(format: JSType.TypeTextFormat, builder: JSTypeTextBuilder) {
    builder.append("#${this::class.simpleName}")
  }
}
