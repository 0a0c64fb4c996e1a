/*
 * Concrete links class that adds checkFlags, required by TransientSymbolLinks, to the inherited
 * map-backed accessors.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class SymbolLinksImpl(
  data: EnumMap<SymbolLinksObjectProperty, Any?>
) : SymbolLinksBase(data), SymbolLinks, TransientSymbolLinks {
  /**
   * Non-null cast, so reading this throws when the map has no checkFlags entry.
   */
  override val checkFlags: Any get() = data[SymbolLinksObjectProperty.checkFlags] as Any
}
