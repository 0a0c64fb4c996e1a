package com.intellij.swagger.core.visualEditing.utils

/**
 * A range of document lines, both ends included.
 */
data class SwInterval(val start: Int, val end: Int) {
  fun contains(line: Int): Boolean = line in start..end
}
