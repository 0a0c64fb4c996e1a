/*
 * Builds NodeImpl wrappers for NodeObjectProperty data maps, giving tsc node objects typed access.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

object NodeObjectFactory : TscObjectFactory<NodeObjectProperty>(NodeObjectProperty::class) {
  override fun createObject(data: EnumMap<NodeObjectProperty, Any?>): TscObject<NodeObjectProperty> {
    return NodeImpl(data)
  }
}
