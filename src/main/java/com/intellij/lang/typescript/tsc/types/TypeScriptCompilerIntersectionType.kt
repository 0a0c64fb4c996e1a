/*
 * Presents a type produced by the TypeScript compiler as a JS intersection type. Its member types
 * are converted through the project's converter service each time they are requested.
 * Assignability checks, function types and record-type views are passed, together with this
 * object, to shared static helpers.
 */
package com.intellij.lang.typescript.tsc.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSIntersectionType
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.typescript.tsc.TypeScriptCompilerTypeConverter
import com.intellij.lang.typescript.tsc.gen.IntersectionType
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.NullableFunction
import com.intellij.util.ProcessingContext
import java.util.stream.Stream

class TypeScriptCompilerIntersectionType(tscType: Type,
                                         private val project: Project,
                                         source: JSTypeSource) : TypeScriptCompilerTypeDelegate(tscType, source), JSIntersectionType {

  override fun copyWithNewSource(source: JSTypeSource): JSType {
    // Only the source changes; the same compiler type and project are reused.
    return TypeScriptCompilerIntersectionType(tscType, project, source)
  }

  override fun getTypes(): List<JSType> {
    val converter = this.project.service<TypeScriptCompilerTypeConverter>()
    // The cast assumes the wrapped compiler type is an intersection. Members the converter maps to
    // null are dropped, so the result can be shorter than the compiler's list. A new list is built
    // on every call.
    return (tscType as IntersectionType).types.mapNotNull { converter.toJSType(it) }
  }

  // The converter is ignored; this type is returned unchanged.
  fun transformTypes(converter: NullableFunction<in JSType, JSType>): JSType {
    return this
  }

  override fun isDirectlyAssignableTypeImpl(elementType: JSType, processingContext: ProcessingContext): Boolean {
    // The shared intersection helper receives this object, so it applies intersection rules rather
    // than the delegate's defaults.
    return JSIntersectionTypeImpl.isDirectlyAssignableTypeImpl(this, elementType, processingContext)
  }

  override fun getFunctionTypesImpl(processingContext: ProcessingContext, newCallSignatures: Boolean): Stream<JSType> {
    return JSCompositeTypeBaseImpl.getFunctionTypesImpl(this, processingContext, newCallSignatures)
  }

  override fun asRecordTypeNoCache(): JSRecordType {
    return JSIntersectionTypeImpl.asRecordTypeNoCache(this)
  }
}
