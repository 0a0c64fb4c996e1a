/*
 * Converts one script's profiler coverage into LCOV line data and merges it into a shared report.
 * The report covers the matched script file and every source file reached through the script's
 * source map. The closure is called with the matched file, and invoke runs processScript inside a
 * read action. The per-function ranges are flattened and turned into segments, then shifted by
 * where the script starts in the document. Those segments feed both mapCoverage and computeLines.
 * Exceptions are caught and logged at debug level, so invoke returns normally.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.LOG
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.computeLines
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.convertSegmentsOffsets
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.convertToDisjointSegments
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.mapCoverage
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.supportedExtension
import com.intellij.javascript.testFramework.coverage.LcovCoverageReport
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipScript
import org.jetbrains.wip.protocol.profiler.ScriptCoverageValue

class WipCoverageReportProcessorConvertCoverageFormatClosure(private val script: ScriptCoverageValue,
                                                             private val wipScript: WipScript,
                                                             private val jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
                                                             private val lcov: LcovCoverageReport
) : (VirtualFile) -> Unit {
  override fun invoke(scriptFile: VirtualFile) {
    // Document lookups and line/offset queries below run under this read action.
    ReadAction.run<RuntimeException> { processScript(script, scriptFile, wipScript, jsDebugProcess, lcov) }
  }

  private fun processScript(
    script: ScriptCoverageValue,
    scriptFile: VirtualFile,
    wipScript: WipScript,
    jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
    lcov: LcovCoverageReport
  ) {
    try {
      // Ranges of all functions go into one list, kept in function order.
      val ranges = script.functions().stream()
        .flatMap { it.ranges().stream() }
        .toList()
      // toMutableList hands the helper its own copy of the flattened list.
      val segments = convertToDisjointSegments(ranges.toMutableList())
      // With no document for the file, nothing is merged and no log is written.
      val document = FileDocumentManager.getInstance().getDocument(scriptFile) ?: return
      val scriptStartLine =  wipScript.line
      val scriptEndLine = wipScript.endLine
      val scriptStartOffset = document.getLineStartOffset(scriptStartLine) + wipScript.column

      // Runs before both mapCoverage and computeLines, which read the same segments afterwards.
      convertSegmentsOffsets(segments, scriptFile, scriptStartOffset)

      // Without a source map, only the script file itself can be reported.
      wipScript.sourceMap?.let { sourceMap ->
        val fileCoverage = mapCoverage(segments, document, sourceMap, jsDebugProcess)
        fileCoverage.forEach { (sourceDocument, sourceSegments) ->
          val sourceFile = FileDocumentManager.getInstance().getFile(sourceDocument)!!
          // One mapped file failing is logged, and the loop goes on with the rest.
          try {
            if (supportedExtension(sourceFile)) {
              // Mapped source files are counted over every line of their document.
              val lines = computeLines(sourceDocument, sourceSegments, 0, sourceDocument.lineCount)
              lcov.mergeFileReport(null, sourceFile.path, lines)
            }
          }
          catch (e: Exception) {
            LOG.debug("Failed to process coverage for ${wipScript.url}. Mapped file: ${sourceFile.path}.\n${e.message}")
          }
        }
      }

      // LightVirtualFile results and unsupported extensions are not merged under their own path.
      if (scriptFile !is LightVirtualFile && supportedExtension(scriptFile)) {
        // Only the script's own line span counts, since the script may sit inside a larger
        // document.
        val lines = computeLines(document, segments, scriptStartLine, scriptEndLine)
        lcov.mergeFileReport(null, scriptFile.path, lines)
      }
    }
    catch (e: Exception) {
      LOG.debug("Failed to process coverage for ${wipScript.url}. Matched file: ${scriptFile.path}.\n${e.message}")
    }
  }
}
