package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.Mappings
import org.jetbrains.debugger.sourcemap.SourceMap

/** Set on a source editor once the mapped ranges of its source are marked. */
internal val EDITOR_MARKED: Key<Boolean> = Key.create("js.debugger.source.map.editor.marked")

/**
 * Marks the ranges of the inspected files that the source map maps: each mapping covers its line from its column to the next
 * mapping's column (or the line's end).
 */
object SourceMapVisualizer {
  @JvmField
  val MAPPED_MARKER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("SOURCE_MAP_MAPPED_RANGE")

  @JvmField
  val SELECTED_MARKER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("SOURCE_MAP_SELECTED_RANGE")

  private const val MARKER_LAYER = 6000

  fun addMarkersToGeneratedFile(map: SourceMap, markupModel: MarkupModel) {
    addMarkers(map.generatedMappings, markupModel)
  }

  fun addMarkersToSourceFile(map: SourceMap, markupModel: MarkupModel, source: Url) {
    val index = map.sources.indexOf(source)
    if (index >= 0) {
      addMarkers(map.findSourceMappings(index), markupModel)
    }
  }

  private fun addMarkers(mappings: Mappings, markupModel: MarkupModel) {
    val document = markupModel.document
    for (line in 0 until document.lineCount) {
      val lineStartOffset = document.getLineStartOffset(line)
      mappings.processMappingsInLine(line) { entry, _ ->
        val startOffset = lineStartOffset + mappings.getColumn(entry)
        val endOffset = mappings.getEndOffset(entry, lineStartOffset, document)
        if (startOffset < endOffset) {
          markupModel.addRangeHighlighter(startOffset, endOffset, MARKER_LAYER, MAPPED_MARKER, HighlighterTargetArea.EXACT_RANGE)
        }
        true
      }
    }
  }
}

/** Where the mapping's range ends: at the next mapping of its line, else at the line's end. */
fun Mappings.getEndOffset(mapping: MappingEntry, lineStartOffset: Int, document: Document): Int {
  val line = getLine(mapping)
  val lineEndOffset = if (line < document.lineCount) document.getLineEndOffset(line) else document.textLength
  val next = getNextOnTheSameLine(mapping) ?: return lineEndOffset
  return minOf(lineStartOffset + getColumn(next), lineEndOffset)
}

/** The inspector's editors are read-only viewers. */
internal fun setupEditor(editor: EditorEx) {
  editor.setViewer(true)
  editor.settings.isLineNumbersShown = true
}

/** The title of a source in the inspector's list: the file's name and its folder. */
internal fun getFileTitle(file: VirtualFile): String = file.parent?.let { "${file.presentableName} (${it.presentableUrl})" } ?: file.presentableName
