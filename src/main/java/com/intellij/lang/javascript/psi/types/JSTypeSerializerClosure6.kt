/*
 * Produces a null type from the type source alone via JSNamedTypeFactory, never touching the
 * iterator argument.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSNullType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure6 : (JSTypeSource, CharacterIterator) -> JSNullType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator): JSNullType = JSNamedTypeFactory.createNullType(p1)
}
