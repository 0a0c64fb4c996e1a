// Stand-in for the script debugger's MappingsProcessorInLine: visits the mappings of one line.
package org.jetbrains.debugger.sourcemap

fun interface MappingsProcessorInLine {
  /** [nextEntry] is the next mapping on the same line, null for the last one; false stops the visit. */
  fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean

  /** Visits the mappings in order, each with the one after it; false when the visit was stopped. */
  fun processIterable(mappings: Iterable<MappingEntry>): Boolean {
    val iterator = mappings.iterator()
    var entry = if (iterator.hasNext()) iterator.next() else return true
    while (true) {
      val next = if (iterator.hasNext()) iterator.next() else null
      if (!process(entry, next)) return false
      entry = next ?: return true
    }
  }
}
