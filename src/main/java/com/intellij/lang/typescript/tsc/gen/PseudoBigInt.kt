/*
 * Reads a big integer's sign flag and base-10 text from its EnumMap; both casts are non-null, so a
 * missing or null entry throws on access.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class PseudoBigInt(data: EnumMap<PseudoBigIntProperty, Any?>) : TscObject<PseudoBigIntProperty>(data) {

    val negative: Boolean
        get() {
            return data[PseudoBigIntProperty.negative] as Boolean
        }

    val base10Value: String
        get() {
            return data[PseudoBigIntProperty.base10Value] as String
        }

}
