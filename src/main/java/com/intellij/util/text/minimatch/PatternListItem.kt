/*
 * Holds a pattern list's type character and start offsets; reEnd defaults to 0 and can be set
 * afterward.
 */
package com.intellij.util.text.minimatch

data class PatternListItem(
  val type: Char,
  val start: Int,
  val reStart: Int,
  var reEnd: Int = 0
)
