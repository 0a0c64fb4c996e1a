/*
 * Stateless function object that passes its source and iterator to the JSGenericParameterImpl
 * constructor and returns the new instance.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure33 : (JSTypeSource, CharacterIterator) -> JSGenericParameterImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSGenericParameterImpl =
    JSGenericParameterImpl(source, iterator)
}
