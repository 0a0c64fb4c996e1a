/*
 * Mutable pair of integer positions. Nothing here enforces that pos is not greater than end.
 */
package com.intellij.lang.typescript.tsc.gen

interface TextRange {
  var pos: Int
  var end: Int
}
