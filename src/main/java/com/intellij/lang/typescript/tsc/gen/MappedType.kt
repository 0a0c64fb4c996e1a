/*
 * An anonymous type whose parts are all nullable except declaration, so callers must handle each
 * missing part.
 */
package com.intellij.lang.typescript.tsc.gen

interface MappedType
  : AnonymousType {
  val declaration: Any

  val typeParameter: TypeParameter?

  val constraintType: Type?

  val nameType: Type?

  val templateType: Type?

  val modifiersType: Type?

  val resolvedApparentType: Type?

  val containsError: Boolean?
}
