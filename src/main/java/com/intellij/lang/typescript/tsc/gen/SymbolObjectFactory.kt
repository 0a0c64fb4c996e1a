/*
 * Singleton factory that always wraps the given SymbolObjectProperty-keyed map in a new
 * SymbolImpl.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

object SymbolObjectFactory : TscObjectFactory<SymbolObjectProperty>(SymbolObjectProperty::class) {
  override fun createObject(data: EnumMap<SymbolObjectProperty, Any?>): TscObject<SymbolObjectProperty> {
    return SymbolImpl(data)
  }
}
