/*
 * Singleton usable as a (JSTypeSource, CharacterIterator) function that returns a new
 * JSNamedTypeSubstitutorType built from both arguments.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure36 : (JSTypeSource, CharacterIterator) -> JSNamedTypeSubstitutorType {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSNamedTypeSubstitutorType =
    JSNamedTypeSubstitutorType(source, iterator)
}
