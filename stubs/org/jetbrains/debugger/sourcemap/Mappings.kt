// Stand-in for the script debugger's Mappings: the mappings of a source map ordered by generated or by source position.
package org.jetbrains.debugger.sourcemap

interface Mappings {
  /** The last mapping of the line that starts at or before the column; null when the line has none there. */
  fun get(line: Int, column: Int): MappingEntry?

  fun getNext(mapping: MappingEntry): MappingEntry?

  fun getNextOnTheSameLine(mapping: MappingEntry): MappingEntry?

  fun getLine(mapping: MappingEntry): Int

  fun getColumn(mapping: MappingEntry): Int

  /** False when the line has no mappings. */
  fun processMappingsInLine(line: Int, processor: MappingsProcessorInLine): Boolean
}
