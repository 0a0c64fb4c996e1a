/*
 * Turns coverage data that a debugger VM reports, for scripts and for CSS rules, into an
 * LcovCoverageReport of line hits. The helpers share one segment shape: an ordered run of
 * CoverageSegment boundaries, each ending a span that starts where the previous one ends.
 * convertToDisjointSegments flattens nested ranges into such a run. convertSegmentsOffsets shifts
 * a run into file offsets, mapCoverage carries it through a source map onto source documents, and
 * computeLines reduces it to per-line hits. insertSegment and merge keep a per-document TreeSet of
 * boundaries in which overlapping spans keep the larger count.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.scripts.vmFile
import com.intellij.javascript.testFramework.coverage.LcovCoverageReport
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.FileOffsetsManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import java.util.Comparator
import java.util.LinkedList
import java.util.TreeSet
import kotlin.math.max
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.all
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingList
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.wip.WipScript
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.css.RuleUsageValue
import org.jetbrains.wip.protocol.profiler.CoverageRangeValue
import org.jetbrains.wip.protocol.profiler.ScriptCoverageValue

object WipCoverageReportProcessor {
  internal val LOG = logger<WipCoverageReportProcessor>()

  /**
   * Each reported script is resolved to a project file, or else to the VM's downloaded copy, and a
   * closure fills the shared report once that file is ready. Scripts the script manager no longer
   * knows are skipped. The returned promise joins every per-script promise through all() and then
   * hands the report to the second closure.
   */
  fun convertCoverageFormat(
      jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
      coverageResult: List<ScriptCoverageValue>
  ): Promise<LcovCoverageReport> {
    val vm = jsDebugProcess.vm as WipVm
    val report = LcovCoverageReport()
    val promises = mutableListOf<Promise<*>>()
    for (scriptCoverage in coverageResult) {
      val script = vm.scriptManager.findScriptById(scriptCoverage.scriptId()) as WipScript?
      if (script == null) continue
      val vmFile = script.vmFile
      // A script the project holds is counted into that file; the VM's copy, in memory, stands in for one it lacks.
      val promise = jsDebugProcess.findFile(script)?.let { resolvedPromise(it) } ?: vmFile.ensureDownloaded()
      promise.onSuccess(
          WipCoverageReportProcessorConvertCoverageFormatClosure(
              scriptCoverage, script, jsDebugProcess, report))
      promises.add(promise)
    }
    return all(promises, null, true).then(WipCoverageReportProcessorConvertCoverageFormatClosure2(report))
  }

  /**
   * A segment has no start of its own: it covers from the previous segment's end up to
   * endOffsetExclusive. A null count means there is no data for the span, and nullableMax treats
   * that as absent rather than zero. Both fields are var because convertSegmentsOffsets,
   * insertSegment and addDisjointSegment change them in place.
   */
  internal data class CoverageSegment(var endOffsetExclusive: Int, var count: Int?)

  /**
   * Walks the generated segments in order and, for every source-map mapping inside a segment,
   * copies that segment's count onto the source span the mapping covers. The result is collected
   * per source document.
   */
  internal fun mapCoverage(
      generatedSegments: List<CoverageSegment>,
      generatedDocument: Document,
      sourceMap: SourceMap,
      jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
  ): Map<Document, List<CoverageSegment>> {
    // map segment offsets to source documents
    var generatedOffset = 0
    val coverageMap = mutableMapOf<Document, TreeSet<CoverageSegment>>()
    val nullableSourcesCache: Map<Int, Document?>
    val sourcesCache = mutableMapOf<Int, Document?>()
    /**
     * The cache is indexed like sourceMap.sources, so a mapping's source index finds its document
     * directly. A URL with no project file or no document maps to null, and findNextValidMapping
     * passes over its mappings.
     */
    sourceMap.sources.forEachIndexed { index, url ->
      val sourceFile = jsDebugProcess.findFile(url, false)
      sourcesCache[index] = sourceFile?.let { FileDocumentManager.getInstance().getDocument(it) }
    }
    nullableSourcesCache = sourcesCache
    /**
     * generatedOffset carries over between segments: after each one it is set to that segment's
     * end, which is where the next segment starts.
     */
    for (segment in generatedSegments) {
      var mapping: MappingEntry? = null
      try {
        // Each pass takes the next usable mapping inside the segment and inserts its source span.
        // The loop stops when no mapping is left or the mapping's generated offset is at or past
        // the segment's end.
        do {
          val nextMapping = findNextValidMapping(mapping, generatedOffset, segment, nullableSourcesCache, sourceMap, generatedDocument)
          if (nextMapping != null) {
            val sourceDocument = nextMapping.first
            val sourceMapping: MappingEntry = nextMapping.second
            mapping = sourceMapping
            generatedOffset = generatedDocument.getLineStartOffset(sourceMapping.generatedLine) + sourceMapping.generatedColumn
            val sourceSegments = coverageMap.getOrPut(sourceDocument) {
              TreeSet(WipCoverageReportProcessorMapCoverageLambdaLambdaInlinedCompareByClosure12x11x1())
            }
            sourceDocument.let { document ->
              val sourceMappings = sourceMap.findSourceMappings(sourceMapping.source) as MappingList
              val lineStartOffset = document.getLineStartOffset(sourceMappings.getLine(sourceMapping))
              var endOffset =
                  sourceMappings.getEndOffset(sourceMapping, lineStartOffset, document)
              if (endOffset == document.getLineEndOffset(sourceMappings.getLine(sourceMapping))) {
                // a mapping ending at the line end is extended by one
                ++endOffset
              }
              insertSegment(
                  sourceSegments,
                  lineStartOffset + sourceMappings.getColumn(sourceMapping),
                  endOffset,
                  segment.count)
            }
          }
        } while (nextMapping != null && generatedOffset < segment.endOffsetExclusive)
      } catch (e: IndexOutOfBoundsException) {
        // An index error from the source map or a document drops everything collected so far for
        // the source of the last mapping reached, so that document gets no partial coverage. If no
        // mapping was reached, nothing is removed.
        LOG.debug(e.message + "\nurl: " + mapping?.let { sourceMap.sources[it.source] } + ", segment: " + segment)
        mapping?.let {
          nullableSourcesCache[it.source]?.let { key -> coverageMap.remove(key) }
        }
      }
      generatedOffset = segment.endOffsetExclusive
    }
    val sourceSegmentsMap = mutableMapOf<Document, List<CoverageSegment>>()
    for ((document, segments) in coverageMap) {
      sourceSegmentsMap[document] = ArrayList(segments)
    }
    return sourceSegmentsMap
  }

  /**
   * Finds the next mapping at or after offset, but before the segment's end, that maps to a known
   * source document. Without a previous mapping it looks up the generated line and column one
   * offset at a time. With one, it follows the nextGenerated chain. It returns null when the
   * segment or the chain runs out.
   */
  private fun findNextValidMapping(
      mapping: MappingEntry?,
      offset: Int,
      segment: CoverageSegment,
      nullableSourcesCache: Map<Int, Document?>,
      sourceMap: SourceMap,
      document: Document
  ): Pair<Document, MappingEntry>? {
    var offset1 = offset
    var sourceDocument: Document? = null
    var nextMapping: MappingEntry? = mapping
    // Example: for a segment ending at 10 and a start offset of 7 with no mapping at 7 or 8, the
    // scan moves to 9; if 9 has none either, 9 + 1 is not below 10, so the loop breaks and null is
    // returned.
    while (sourceDocument == null && offset1 < segment.endOffsetExclusive) {
      if (nextMapping == null) {
        val line = document.getLineNumber(offset1)
        val column = offset1 - document.getLineStartOffset(line)
        nextMapping = sourceMap.generatedMappings.get(line, column)
        if (nextMapping == null) {
          if (offset1 + 1 < segment.endOffsetExclusive) ++offset1
          else break
        }
      } else {
        // path is over
        nextMapping = nextMapping.nextGenerated ?: break
        offset1 = document.getLineStartOffset(nextMapping.generatedLine) + nextMapping.generatedColumn
      }
      // A mapping with a negative sourceLine, or one whose source document is null, is not taken;
      // the next pass then follows its nextGenerated link.
      if (nextMapping != null && nextMapping.sourceLine >= 0 && offset1 < segment.endOffsetExclusive) {
        sourceDocument = nullableSourcesCache[nextMapping.source]
      }
    }
    return sourceDocument?.let { it to nextMapping!! }
  }

  /**
   * Adds scriptStartOffset to every segment end in place. An in-memory LightVirtualFile keeps the
   * sum as it is, and any other file passes it through FileOffsetsManager.
   */
  internal fun convertSegmentsOffsets(
      segments: List<CoverageSegment>,
      scriptFile: VirtualFile,
      scriptStartOffset: Int
  ) {
    val offsetManager = FileOffsetsManager.getInstance()
    for (segment in segments) {
      segment.endOffsetExclusive =
          if (scriptFile is LightVirtualFile) {
            scriptStartOffset + segment.endOffsetExclusive
          } else {
            offsetManager.getConvertedOffset(scriptFile, scriptStartOffset + segment.endOffsetExclusive)
          }
    }
  }

  /**
   * Overlays the span [startOffset, endOffset) with count. The probe finds the first boundary
   * after startOffset in the set's order. A boundary at startOffset keeps that neighbour's old
   * count for the part before the span. Example, if the set orders by end offset: {(10,1)} plus
   * start 4, end 8, count 3 gives (4,1), (8,3), (10,1).
   */
  private fun insertSegment(
      sourceSegments: TreeSet<CoverageSegment>,
      startOffset: Int,
      endOffset: Int,
      count: Int?,
  ) {
    val left = sourceSegments.higher(CoverageSegment(startOffset, null))
    val leftToInsert = CoverageSegment(startOffset, left?.count)
    val rightToInsert = CoverageSegment(endOffset, count)
    if (left == null) {
      if (startOffset != 0 && !sourceSegments.contains(leftToInsert)) {
        sourceSegments.add(leftToInsert)
      }
      sourceSegments.add(rightToInsert)
      merge(sourceSegments, rightToInsert)
      return
    }
    val leftCount = left.count
    if (startOffset != 0 &&
        count == nullableMax(leftCount, count) &&
        !sourceSegments.contains(leftToInsert)) {
      sourceSegments.add(leftToInsert)
    }
    // When that boundary already ends where the new span ends, its count is raised instead of a
    // second boundary being added.
    if (left.endOffsetExclusive == endOffset) {
      left.count = nullableMax(left.count, count)
      merge(sourceSegments, left)
      return
    }
    // A count lower than left's adds nothing, so where spans overlap the higher count is kept.
    if (count == nullableMax(leftCount, count)) {
      sourceSegments.add(rightToInsert)
      merge(sourceSegments, rightToInsert)
    }
  }

  /**
   * Removes boundaries that split two neighbouring spans with equal counts. The lower neighbour is
   * dropped if it matches seg, and seg itself is dropped if the span above it has the same count.
   */
  private fun merge(sourceSegments: TreeSet<CoverageSegment>, seg: CoverageSegment) {
    val prev = sourceSegments.lower(seg)
    val curr = sourceSegments.floor(seg)
    if (curr.count == prev?.count && prev != null) {
      sourceSegments.remove(prev)
    }
    val next = sourceSegments.higher(seg)
    if (curr.count == next?.count) {
      sourceSegments.remove(curr)
    }
  }

  /**
   * A null counts as absent: (null, 3) gives 3, (2, 5) gives 5, and (null, null) gives null.
   */
  private fun nullableMax(x: Int?, y: Int?): Int? {
    if (x == null) return y
    if (y == null) return x
    return max(x, y)
  }

  /**
   * Flattens possibly nested ranges into a run of disjoint segments in which the innermost range's
   * count wins over its span. The sorted ranges are walked with a stack of ranges still open.
   */
  internal fun convertToDisjointSegments(ranges: MutableList<CoverageRangeValue>): List<CoverageSegment> {
    ranges.sortWith(
        compareBy(
            WipCoverageReportProcessorConvertToDisjointSegmentsClosure,
            WipCoverageReportProcessorConvertToDisjointSegmentsClosure2))
    val disjointSegments = mutableListOf<CoverageSegment>()
    val stack = LinkedList<CoverageRangeValue>()
    // Segments that end at the same offset collapse into the first one, one ending at 0 (a range
    // nested at the script's start) is empty and dropped, and a run with the same count is extended
    // instead of split.
    fun addDisjointSegment(endOffsetExcl: Int, count: Int) {
      if (endOffsetExcl == 0) return
      if (!disjointSegments.isEmpty()) {
        val top = disjointSegments.last()
        if (top.endOffsetExclusive == endOffsetExcl) return
        if (top.count == count) {
          top.endOffsetExclusive = endOffsetExcl
          return
        }
      }
      disjointSegments.add(CoverageSegment(endOffsetExcl, count))
    }
    // Example: A from 0 to 20 with count 1, then B from 5 to 10 with count 0. B opens inside A,
    // which emits (5,1). At the end B closes with (11,0), then A closes with (21,1).
    for (coverageEntry in ranges) {
      var top = stack.peek()
      // A stacked range whose endOffset is not past the new range's start is closed, and its
      // boundary goes at endOffset + 1.
      while (top != null && top.endOffset <= coverageEntry.startOffset) {
        addDisjointSegment(top.endOffset + 1, top.count)
        stack.pop()
        top = stack.peek()
      }
      // An enclosing range that is still open keeps its count up to where the nested range starts.
      top?.let {
        addDisjointSegment(coverageEntry.startOffset, it.count)
      }
      stack.push(coverageEntry)
    }
    // Ranges still open after the last one close innermost first.
    while (!stack.isEmpty()) {
      val top = stack.pop()
      addDisjointSegment(top.endOffset + 1, top.count)
    }
    return disjointSegments
  }

  /**
   * Converts a run of segments into 1-based line hits. Every line before the one holding a
   * segment's last offset takes that segment's count. The line where segments end takes the
   * largest count of all segments ending on it. The result is presized from the script's line
   * span.
   */
  internal fun computeLines(
      document: Document,
      segments: List<CoverageSegment>,
      scriptStartLine: Int,
      scriptEndLine: Int
  ): List<LcovCoverageReport.LineHits> {
    val lines = ArrayList<LcovCoverageReport.LineHits>(scriptEndLine - scriptStartLine)
    var nextLine = scriptStartLine
    val iterator = segments.listIterator()
    var segment: CoverageSegment
    while (iterator.hasNext()) {
      segment = iterator.next()
      // convertToDisjointSegments makes no segment ending at 0, so this is never -1.
      var endOffsetInclusive = segment.endOffsetExclusive - 1
      val endLineIndex = document.getLineNumber(endOffsetInclusive)
      segment.count?.let { count ->
        for (i in nextLine until endLineIndex) {
          lines.add(LcovCoverageReport.LineHits(i + 1, count))
        }
      }
      var endLineHits = segment.count
      // multiple segments ending at the same line
      while (true) {
        if (endOffsetInclusive < document.getLineEndOffset(endLineIndex) && iterator.hasNext()) {
          segment = iterator.next()
          endOffsetInclusive = segment.endOffsetExclusive - 1
          endLineHits = nullableMax(endLineHits, segment.count)
        } else {
          break
        }
      }
      // we consumed a segment from the next line, so go one back
      if (endOffsetInclusive > document.getLineEndOffset(endLineIndex)) {
        iterator.previous()
      }
      // A line whose segments all have null counts gets no entry.
      endLineHits?.let { count -> lines.add(LcovCoverageReport.LineHits((endLineIndex + 1), count)) }
      nextLine = endLineIndex + 1
    }
    return lines
  }

  /**
   * supportedExtension returns true only when the file path ends with none of these suffixes.
   */
  private val cssExtensions = listOf("css", "sass", "less", "styl")
  internal fun supportedExtension(file: VirtualFile): Boolean =
      cssExtensions.none { file.path.endsWith(it) }

  /**
   * Mirrors convertCoverageFormat for style sheets. Rule usages are grouped by style sheet id, so
   * each sheet is resolved once, and a closure adds their coverage once the file is found.
   */
  fun convertCssCoverageFormat(
      jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
      coverageResult: List<RuleUsageValue>
  ): Promise<LcovCoverageReport> {
    val report = LcovCoverageReport()
    val promises = mutableListOf<Promise<*>>()
    for ((styleSheetId, rules) in coverageResult.groupBy { it.styleSheetId() }) {
      // cssManager must be set, since !! throws otherwise. An id missing from idToStyleSheet is
      // skipped.
      val styleSheet = jsDebugProcess.cssManager!!.idToStyleSheet[styleSheetId]
      if (styleSheet == null) continue
      // With no project file the promise is rejected, so that sheet's closure never runs and the
      // sheet gets no coverage.
      val sourceDocumentPromise =
          jsDebugProcess.findFile(styleSheet.url, false)?.let { resolvedPromise(it) }
              ?: rejectedPromise()
      sourceDocumentPromise.onSuccess(
          WipCoverageReportProcessorConvertCssCoverageFormatClosure2(rules, styleSheet, jsDebugProcess, report))
      promises.add(sourceDocumentPromise)
    }
    return all(promises, null, true).then(WipCoverageReportProcessorConvertCssCoverageFormatClosure3(report))
  }

  /**
   * Each rule is expanded into segments by the first closure. The segments are sorted by the
   * integer key the second closure reads, filtered by the third, and returned as a mutable list.
   */
  internal fun convertCssDataToSegments(rules: List<RuleUsageValue>): List<CoverageSegment> =
      rules
          .stream()
          .flatMap(WipCoverageReportProcessorConvertCssDataToSegmentsSegmentsClosure)
          .sorted(Comparator.comparing<CoverageSegment, Int> { WipCoverageReportProcessorConvertCssDataToSegmentsSegmentsClosure2.get(it) as Int })
          .filter(WipCoverageReportProcessorConvertCssDataToSegmentsSegmentsClosure3)
          .toList()
          .toMutableList()
}
