/*
 * Integer codes for union reduction modes: none, literal and subtype.
 */
package com.intellij.lang.typescript.tsc.gen

object UnionReductionValues {
    val None = 0
    val Literal = 1
    val Subtype = 2
}
