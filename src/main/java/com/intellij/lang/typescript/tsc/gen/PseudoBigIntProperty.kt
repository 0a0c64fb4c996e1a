/*
 * Keys of the PseudoBigInt data map, one per getter there.
 */
package com.intellij.lang.typescript.tsc.gen

enum class PseudoBigIntProperty : TscObjectProperty {
    negative,
    base10Value
}
