// Stand-in for the script debugger's MappingsProcessorInLine: visits the mappings of one line.
package org.jetbrains.debugger.sourcemap

fun interface MappingsProcessorInLine {
  /** [nextEntry] is the next mapping on the same line, null for the last one; false stops the visit. */
  fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean
}
