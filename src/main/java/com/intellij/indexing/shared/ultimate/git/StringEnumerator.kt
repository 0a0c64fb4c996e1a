package com.intellij.indexing.shared.ultimate.git

/**
 * Gives each distinct string a small id, in the order the strings are first seen; complete() lists them by id.
 */
internal class StringEnumerator {
  private val ids = HashMap<String, Int>()
  private val strings = ArrayList<String>()

  fun enum(value: String): Int = ids.getOrPut(value) {
    strings += value
    strings.size - 1
  }

  fun complete(): List<String> = strings.toList()
}
