/*
 * Function object that hands its type source and iterator directly to the JSExtendingTypeImpl
 * constructor and returns the new instance.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure39 : (JSTypeSource, CharacterIterator) -> JSExtendingTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSExtendingTypeImpl =
    JSExtendingTypeImpl(source, iterator)
}
