/*
 * Source-map visitor that gathers, under the current script-or-URL key, the mapping entries of a
 * line whose source column lies within an element's column span. The key is read from a shared
 * AtomicReference on each match, so the caller can switch scripts between walks and keep this one
 * processor.
 */
package com.intellij.javascript.debugger

import com.intellij.util.containers.MultiMap
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingsProcessorInLine
import java.util.concurrent.atomic.AtomicReference

class ChromeEvaluatorGetEvaluationInfoBySourceMapProcessorClosure internal constructor(
  private val elementColumn: Int,
  private val elementEndColumn: Int,
  private val scriptToMappings: MultiMap<Any, MappingEntry>,
  private val currentScriptOrUrl: AtomicReference<Any?>) : MappingsProcessorInLine {

  override fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean {
    val entryColumn = entry.sourceColumn
    // without a usable next entry only the start column can be compared
    val isSuitable = if (nextEntry == null || entryColumn == 0 && nextEntry.sourceColumn == 0) {
      entryColumn <= elementColumn
    }
    else {
      elementColumn <= entryColumn && entryColumn <= elementEndColumn
    }
    if (isSuitable) {
      scriptToMappings.putValue(currentScriptOrUrl.get(), entry)
    }
    // Every entry yields true, whether or not it was collected.
    return true
  }
}
