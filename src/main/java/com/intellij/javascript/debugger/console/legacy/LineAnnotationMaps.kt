/*
 * Keeps console annotations together with the console offsets they were printed at, and finds them
 * by console line or by source file position. Two lists share one index. get lazily maps new
 * offsets to document lines in a cache guarded by its own monitor. clear empties everything and
 * bumps version.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.putValue
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap
import it.unimi.dsi.fastutil.ints.IntArrayList

class LineAnnotationMaps {
  private val consoleOffsets = IntArrayList()
  private val consoleAnnotations = mutableListOf<LineAnnotation>()
  private val consoleLineToIndexCache = Int2IntOpenHashMap()

  //todo need this?
  private val fileToAnnotations = HashMap<VirtualFile, MutableList<Annotation>>()

  var version = 1
    private set

  fun find(file: VirtualFile, line: Int, column: Int): Annotation? {
    // Searches newest first, so the latest annotation at that line and column wins.
    fileToAnnotations[file]?.asReversed()?.firstOrNull { it.line == line && it.column == column }?.let { return it }
    return null
  }

  fun add(consoleOffset: Int, annotation: LineAnnotation, addToFileMap: Boolean) {
    consoleOffsets.add(consoleOffset)
    consoleAnnotations.add(annotation)

    if (addToFileMap && annotation.anno.position != null) {
      val file = annotation.anno.file!!
      fileToAnnotations.putValue(file, annotation.anno)
    }
  }

  fun clear() {
    consoleOffsets.clear()
    consoleAnnotations.clear()
    fileToAnnotations.clear()
    synchronized(consoleLineToIndexCache) {
      consoleLineToIndexCache.clear()
    }
    version++
  }

  fun isEmpty() = consoleOffsets.isEmpty()

  fun get(line: Int, editor: Editor): LineAnnotation? {
    val document = editor.document
    synchronized(consoleLineToIndexCache) {
      try {
        for (i in consoleLineToIndexCache.size until consoleOffsets.size) {
          consoleLineToIndexCache.put(document.getLineNumber(consoleOffsets.getInt(i)), i)
        }
      } catch (ignored: IndexOutOfBoundsException) {
        return null
      }

      if (consoleLineToIndexCache.containsKey(line)) {
        return consoleAnnotations.get(consoleLineToIndexCache.get(line))
      }
      return null
    }
  }

  fun getLast(): Pair<Int, LineAnnotation>? {
    return if (consoleAnnotations.isEmpty()) null else Pair<Int, LineAnnotation>(consoleOffsets.getInt(consoleOffsets.size - 1), consoleAnnotations.last())
  }
}
