/*
 * Converts a stylesheet's CSS rule usage into LCOV line data, following the same steps as the
 * script version. The rules become segments, and the whole document is treated as the stylesheet,
 * so the offset shift is 0 and every line counts. Files reached through the source map are merged
 * without an extension check. The matched file is merged unless it is a LightVirtualFile. Work
 * runs inside a read action, and failures are only logged.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.LOG
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.computeLines
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.convertCssDataToSegments
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.convertSegmentsOffsets
import com.intellij.javascript.debugger.coverage.WipCoverageReportProcessor.mapCoverage
import com.intellij.javascript.testFramework.coverage.LcovCoverageReport
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipStyleSheet
import org.jetbrains.wip.protocol.css.RuleUsageValue

class WipCoverageReportProcessorConvertCssCoverageFormatClosure2(private val rules: List<RuleUsageValue>,
                                                                 private val styleSheet: WipStyleSheet,
                                                                 private val jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
                                                                 private val lcov: LcovCoverageReport
) : (VirtualFile) -> Unit {
  override fun invoke(scriptFile: VirtualFile) {
    ReadAction.run<RuntimeException> { processStyleSheet(rules, scriptFile, styleSheet, jsDebugProcess, lcov) }
  }

  private fun processStyleSheet(
    rules: List<RuleUsageValue>,
    scriptFile: VirtualFile,
    styleSheet: WipStyleSheet,
    jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
    lcov: LcovCoverageReport
  ) {
    try {
      // Segments come from rule offsets and used flags rather than from profiler ranges.
      val segments = convertCssDataToSegments(rules)
      val document = FileDocumentManager.getInstance().getDocument(scriptFile) ?: return
      val scriptStartLine =  0
      val scriptEndLine = document.lineCount
      val scriptStartOffset = 0

      convertSegmentsOffsets(segments, scriptFile, scriptStartOffset)

      // Without a source map, only the matched file can be reported.
      styleSheet.sourceMap?.let { sourceMap ->
        val fileCoverage = mapCoverage(segments, document, sourceMap, jsDebugProcess)
        fileCoverage.forEach { (sourceDocument, sourceSegments) ->
          val sourceFile = FileDocumentManager.getInstance().getFile(sourceDocument)!!
          try {
            // Unlike the script version, any mapped file type is merged here.
            val lines = computeLines(sourceDocument, sourceSegments, 0, sourceDocument.lineCount)
            lcov.mergeFileReport(null, sourceFile.path, lines)
          }
          catch (e: Exception) {
            LOG.debug("Failed to process coverage for ${styleSheet.url}. Mapped file: ${sourceFile.path}.\n${e.message}")
          }
        }
      }

      // LightVirtualFile results are skipped, and no extension check applies.
      if (scriptFile !is LightVirtualFile) {
        val lines = computeLines(document, segments, scriptStartLine, scriptEndLine)
        lcov.mergeFileReport(null, scriptFile.path, lines)
      }
    }
    catch (e: Exception) {
      // The stylesheet is interpolated as an object here, not by its url.
      LOG.debug("Failed to process coverage for $styleSheet. Matched file: ${scriptFile.path}.\n${e.message}")
    }
  }
}
