/*
 * True when the ints share a set bit, e.g. 6 intersects 2, but not 4 intersects 2.
 */
package com.intellij.lang.typescript.tsc.gen

internal infix fun Int.intersects(flag: Int): Boolean {
  return this and flag != 0
}
