/*
 * Presents a compiler union type as a JS union type. Its members are converted through the
 * project's TypeScriptCompilerTypeConverter service on every getTypes call and are not cached.
 * Assignability, function-type and record-type queries go to the shared composite-type helpers,
 * which are given this union.
 */
package com.intellij.lang.typescript.tsc.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSUnionType
import com.intellij.lang.typescript.tsc.TypeScriptCompilerTypeConverter
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.UnionType
import com.intellij.openapi.project.Project
import com.intellij.util.NullableFunction
import com.intellij.util.ProcessingContext
import java.util.stream.Stream

class TypeScriptCompilerUnionTypeImpl(
  tscType: Type,
  private val project: Project,
  source: JSTypeSource
) : TypeScriptCompilerTypeDelegate(tscType, source), JSUnionType {

  /**
   * Keeps the wrapped compiler type and the project, so the copy differs from this instance only
   * in its source.
   */
  override fun copyWithNewSource(source: JSTypeSource): JSType {
    return TypeScriptCompilerUnionTypeImpl(tscType, project, source)
  }

  override fun getTypes(): List<JSType> {
    val converter = project.getService(TypeScriptCompilerTypeConverter::class.java)
    // A missing converter service is an error, not an empty union; the message names the class
    // loader used to look it up.
    if (converter == null) {
      throw IllegalStateException(
        "Cannot find service ${TypeScriptCompilerTypeConverter::class.java.name} in $project " +
        "(classloader=${TypeScriptCompilerTypeConverter::class.java.classLoader})")
    }
    // The cast requires tscType to be a UnionType; members the converter maps to null are dropped,
    // so the list can be shorter than the compiler's union.
    return (tscType as UnionType).types.mapNotNull { converter.toJSType(it) }
  }

  /**
   * Returns this union unchanged; converter is never called.
   */
  fun transformTypes(converter: NullableFunction<in JSType, JSType>): JSType {
    return this
  }

  fun isAnyType(): Boolean {
    return false
  }

  override fun isDirectlyAssignableTypeImpl(elementType: JSType, processingContext: ProcessingContext): Boolean {
    return JSCompositeTypeImpl.isDirectlyAssignableTypeImpl(this, elementType, processingContext);
  }

  override fun getFunctionTypesImpl(processingContext: ProcessingContext,
                                    newCallSignatures: Boolean): Stream<JSType> {
    return JSCompositeTypeBaseImpl.getFunctionTypesImpl(this, processingContext, newCallSignatures);
  }

  // The members the union surely has are those of every member, merged as a contextual union (as a plain union's record).
  override fun asRecordTypeNoCache(): JSRecordType {
    return JSCompositeTypeFactory.createContextualUnionType(JSCompositeTypeBaseImpl.getNestedTypesAsRecordType(this), source).asRecordType()
  }

}
