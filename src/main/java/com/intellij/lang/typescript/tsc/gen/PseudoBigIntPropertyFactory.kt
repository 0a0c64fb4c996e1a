/*
 * Singleton factory that wraps a PseudoBigIntProperty map in a PseudoBigInt, passing the enum
 * class to TscObjectFactory.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

object PseudoBigIntPropertyFactory : TscObjectFactory<PseudoBigIntProperty>(PseudoBigIntProperty::class) {

    override fun createObject(data: EnumMap<PseudoBigIntProperty, Any?>): TscObject<PseudoBigIntProperty> {
        return PseudoBigInt(data)
    }

}
