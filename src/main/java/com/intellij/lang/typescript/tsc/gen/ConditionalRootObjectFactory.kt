/*
 * Singleton factory that passes the ConditionalRootObjectProperty key class to its base and wraps
 * each data map in ConditionalRootImpl.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

object ConditionalRootObjectFactory : TscObjectFactory<ConditionalRootObjectProperty>(ConditionalRootObjectProperty::class) {
  override fun createObject(data: EnumMap<ConditionalRootObjectProperty, Any?>): TscObject<ConditionalRootObjectProperty> = ConditionalRootImpl(data)
}
