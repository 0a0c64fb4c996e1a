/*
 * Read-only counterpart of MutableNodeArray, except that transformFlags can still be reassigned
 * here.
 */
package com.intellij.lang.typescript.tsc.gen

interface NodeArray<T : Node>
  : List<T>, ReadonlyTextRange {
  val hasTrailingComma: Boolean

  var transformFlags: Int
}
