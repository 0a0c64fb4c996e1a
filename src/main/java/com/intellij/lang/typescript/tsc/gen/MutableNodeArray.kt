/*
 * A node list with a text range, whose trailing-comma flag and transform flags can be reassigned.
 */
package com.intellij.lang.typescript.tsc.gen

interface MutableNodeArray<T : Node>
  : List<T>, TextRange {
  var hasTrailingComma: Boolean

  var transformFlags: Int
}
