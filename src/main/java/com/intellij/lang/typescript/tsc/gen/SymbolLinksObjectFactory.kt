/*
 * Singleton factory that always wraps the map it is given in a new SymbolLinksImpl and returns no
 * other type.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

object SymbolLinksObjectFactory : TscObjectFactory<SymbolLinksObjectProperty>(SymbolLinksObjectProperty::class) {
  override fun createObject(data: EnumMap<SymbolLinksObjectProperty, Any?>): TscObject<SymbolLinksObjectProperty> {
    return SymbolLinksImpl(data)
  }
}
