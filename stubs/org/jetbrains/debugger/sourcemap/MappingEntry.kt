// Stand-in for the script debugger's MappingEntry: one decoded source map segment, a generated position and the source position it maps to.
package org.jetbrains.debugger.sourcemap

/**
 * Lines and columns are 0-based. A segment that names no source has source, sourceLine and sourceColumn -1.
 */
class MappingEntry(val generatedLine: Int,
                   val generatedColumn: Int,
                   val source: Int,
                   val sourceLine: Int,
                   val sourceColumn: Int,
                   val name: String?) {
  /** The mapping after this one in generated order, on this line or a later one. */
  var nextGenerated: MappingEntry? = null
    internal set
}
