/*
 * Keeps editor range highlighters in insertion order and answers offset queries over them by
 * scanning every entry. removeInvalid drops stale or empty highlighters from both this set and the
 * editor.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.highlighting.HighlightManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment
import kotlin.collections.AbstractMutableCollection

class RangeHighlightersModel(private val project: Project) : AbstractMutableCollection<RangeHighlighter>() {
  private val rangeHighlighters: MutableSet<RangeHighlighter> = LinkedHashSet()

  /**
   * Reading it before any add throws; it is also updated when add rejects a duplicate.
   */
  lateinit var lastAddedElement: RangeHighlighter
    private set

  fun getNextRangeHighlighter(offset: Int): RangeHighlighter? =
      rangeHighlighters.asSequence().filter { it.startOffset >= offset }.minByOrNull { it.startOffset }

  /**
   * Takes the highlighter with the greatest start at or before the offset and keeps it only if it
   * contains the offset. With starts 5 and 10 and offset 12, start 10 is chosen; start 5 is never
   * checked.
   */
  fun findRangeHighlighter(offset: Int): RangeHighlighter? {
    return rangeHighlighters.asSequence()
        .filter { it.startOffset <= offset }
        .maxByOrNull { it.startOffset }
        ?.takeIf { it.contains(offset) }
  }

  fun hasRangeHighlighterInOffset(offset: Int): Boolean {
    return findRangeHighlighter(offset) != null
  }

  /**
   * Tests starts only, so a highlighter beginning before the segment but overlapping it is not
   * counted.
   */
  fun hasRangeHighlightersInSegment(segment: Segment): Boolean {
    return rangeHighlighters.asSequence()
        .filter { it.startOffset >= segment.startOffset }
        .filter { it.startOffset <= segment.endOffset }
        .any()
  }

  fun removeInvalid(editor: Editor) {
    val highlightManager = HighlightManager.getInstance(project)
    // Zero-length highlighters are removed along with invalid ones.
    rangeHighlighters.filter { !it.isValid || it.startOffset == it.endOffset }.let { invalidHighlighters ->
      rangeHighlighters.removeAll(invalidHighlighters.toSet())
      invalidHighlighters.forEach {
        highlightManager.removeSegmentHighlighter(editor, it)
      }
    }
  }

  override val size: Int
    get() = rangeHighlighters.size

  // Iterates over a snapshot of the highlighters
  override fun iterator(): MutableIterator<RangeHighlighter> =
      rangeHighlighters.map { it }.toMutableList().listIterator()

  override fun add(element: RangeHighlighter): Boolean =
      rangeHighlighters.add(element).also {
        lastAddedElement = element
      }

  override fun remove(element: RangeHighlighter): Boolean = rangeHighlighters.remove(element)

  override fun clear() {
    rangeHighlighters.clear()
  }
}
