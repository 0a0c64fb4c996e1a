/*
 * Singleton function value that returns a JSImportType built from the given source and character
 * iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure32 : (JSTypeSource, CharacterIterator) -> JSImportType {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSImportType =
    JSImportType(source, iterator)
}
