/*
 * Factory for SignatureObjectProperty-keyed maps: createObject wraps the given map in a new
 * SignatureImpl.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

object SignatureObjectFactory : TscObjectFactory<SignatureObjectProperty>(SignatureObjectProperty::class) {
  override fun createObject(data: EnumMap<SignatureObjectProperty, Any?>): TscObject<SignatureObjectProperty> = SignatureImpl(data)
}
