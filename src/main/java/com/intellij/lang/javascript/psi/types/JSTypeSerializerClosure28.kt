/*
 * Function object with no state that passes its source and iterator straight to the
 * JSDecoratedTypeImpl constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure28 : (JSTypeSource, CharacterIterator) -> JSDecoratedTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSDecoratedTypeImpl =
    JSDecoratedTypeImpl(source, iterator)
}
