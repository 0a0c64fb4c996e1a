// Stand-in for the script debugger's MappingList: mappings sorted by line and column, generated ones or those of one source.
package org.jetbrains.debugger.sourcemap

class MappingList(private val mappings: List<MappingEntry>, private val bySource: Boolean) : Mappings {
  override fun getLine(mapping: MappingEntry): Int = if (bySource) mapping.sourceLine else mapping.generatedLine

  override fun getColumn(mapping: MappingEntry): Int = if (bySource) mapping.sourceColumn else mapping.generatedColumn

  override fun get(line: Int, column: Int): MappingEntry? {
    var result: MappingEntry? = null
    var index = firstIndexOfLine(line)
    while (index < mappings.size && getLine(mappings[index]) == line && getColumn(mappings[index]) <= column) {
      result = mappings[index++]
    }
    return result
  }

  override fun getNext(mapping: MappingEntry): MappingEntry? {
    val index = indexOf(mapping)
    return if (index < 0) null else mappings.getOrNull(index + 1)
  }

  override fun getNextOnTheSameLine(mapping: MappingEntry): MappingEntry? = getNext(mapping)?.takeIf { getLine(it) == getLine(mapping) }

  override fun processMappingsInLine(line: Int, processor: MappingsProcessorInLine): Boolean {
    var index = firstIndexOfLine(line)
    if (index >= mappings.size || getLine(mappings[index]) != line) {
      return false
    }
    while (index < mappings.size && getLine(mappings[index]) == line) {
      val entry = mappings[index++]
      if (!processor.process(entry, mappings.getOrNull(index)?.takeIf { getLine(it) == line })) {
        break
      }
    }
    return true
  }

  /** The mapping after the one at [index] when it is on the same line, else null. */
  fun getNextOnTheSameLine(index: Int): MappingEntry? {
    val current = mappings.getOrNull(index) ?: return null
    return mappings.getOrNull(index + 1)?.takeIf { getLine(it) == getLine(current) }
  }

  /** Where the mapping's text ends: at the next mapping on its line, else at its line's end. */
  fun getEndOffset(mapping: MappingEntry, lineStartOffset: Int, document: com.intellij.openapi.editor.Document): Int {
    val next = getNextOnTheSameLine(mapping) ?: return document.getLineEndOffset(getLine(mapping))
    return lineStartOffset + getColumn(next)
  }

  /** The index of the mapping [get] gives for the position, -1 when there is none. */
  fun indexOf(line: Int, column: Int): Int {
    val mapping = get(line, column) ?: return -1
    return indexOf(mapping)
  }

  private fun firstIndexOfLine(line: Int): Int {
    var low = 0
    var high = mappings.size
    while (low < high) {
      val middle = (low + high) ushr 1
      if (getLine(mappings[middle]) < line) low = middle + 1 else high = middle
    }
    return low
  }

  private fun indexOf(mapping: MappingEntry): Int {
    var index = firstIndexOfLine(getLine(mapping))
    while (index < mappings.size && mappings[index] !== mapping) {
      index++
    }
    return if (index < mappings.size) index else -1
  }
}
