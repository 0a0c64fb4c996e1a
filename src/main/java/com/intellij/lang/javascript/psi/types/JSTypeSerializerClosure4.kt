/*
 * Stateless singleton function value that creates a JSBooleanType, taken from the primitives
 * subpackage, by passing it the given type source and character iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure4 : (JSTypeSource, CharacterIterator) -> JSBooleanType {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSBooleanType =
    JSBooleanType(source, iterator)
}
