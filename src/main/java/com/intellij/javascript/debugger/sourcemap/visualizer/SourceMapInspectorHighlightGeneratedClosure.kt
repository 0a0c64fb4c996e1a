/*
 * Per-line mapping callback for highlighting generated code. For each entry whose source column is
 * at or beyond the chosen mapping's, it adds a selected highlighter in the inspector's generated
 * editor, using the map's generated mappings.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.editor.Editor

import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingList
import org.jetbrains.debugger.sourcemap.MappingsProcessorInLine

internal class SourceMapInspectorHighlightGeneratedClosure(private val mapping: MappingEntry,
                                                           private val inspector: SourceMapInspector,
                                                           private val nextMapping: MappingEntry) : MappingsProcessorInLine {
  override fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean {
    if (entry.sourceColumn >= mapping.sourceColumn) {
      inspector.addSelectedHighlighter(inspector.generatedEditor as Editor, entry, inspector.map.generatedMappings as MappingList)
    }
    // Returns true only while another entry follows and it is not nextMapping, so the walk ends at
    // the line's end or just before nextMapping.
    return nextEntry != null && nextEntry != nextMapping
  }
}
