/*
 * Entry point for diagram export. Each request turns on the graph service's global export mode,
 * records the requested format, and picks a format-specific exporter that does the async work.
 * When the returned future completes, whether it succeeds or fails, both the mode and the format
 * are reset.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.util.DiagramExportService
import com.intellij.diagram.util.DiagramExportService.OutputFormat
import com.intellij.openapi.graph.services.GraphExportService
import com.intellij.openapi.util.ThrowableComputable

import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

class DiagramExportServiceImpl : DiagramExportService {
  /**
   * Written by the export path and read by other threads through getOutputFormatForCurrentExport.
   * It is null when no export is running.
   */
  @Volatile
  private var myCurrentRequestedExportFormat: OutputFormat? = null

  /**
   * Reports the graph service's global mode, not this service's own field.
   */
  override fun isExportInProgress(): Boolean = GraphExportService.getInstance().isExportMode()

  override fun getOutputFormatForCurrentExport(): OutputFormat? {
    return myCurrentRequestedExportFormat
  }

  override fun runExportAsync(
    builder: DiagramBuilder,
    outputFormat: OutputFormat,
    outputStreamSupplier: ThrowableComputable<OutputStream, IOException>
  ): CompletableFuture<Void> = runExport(builder, outputFormat) {
    val exporter: BaseDiagramExporter = findRequestedExporter(outputFormat)
    exporter.runExportAsync(builder, outputFormat, outputStreamSupplier)
  }

  override fun generateUrlToOpenInWebEditorAsync(
    builder: DiagramBuilder,
    outputFormat: OutputFormat
  ): CompletableFuture<String> = runExport(builder, outputFormat) {
    val exporter = findRequestedExporter(outputFormat)
    exporter.generateUrlToOpenInWebEditorAsync(builder, outputFormat)
  }

  private fun <R> runExport(
    builder: DiagramBuilder,
    outputFormat: OutputFormat,
    run: () -> CompletableFuture<R>
  ): CompletableFuture<R> {
    // Mode and format are set before run so the exporter sees them while it builds. The reset is
    // attached with whenComplete, so it happens on success, failure or cancellation.
    GraphExportService.getInstance().setExportMode(true)
    myCurrentRequestedExportFormat = outputFormat
    val future = run()
    return future.whenComplete { _, _ ->
      GraphExportService.getInstance().setExportMode(false)
      myCurrentRequestedExportFormat = null
    }
  }

  /**
   * Both Graphviz formats share one exporter. Since when is an expression here, it must cover
   * every format.
   */
  private fun findRequestedExporter(outputFormat: OutputFormat): BaseDiagramExporter = when (outputFormat) {
    OutputFormat.GRAPHVIZ_DOT, OutputFormat.GRAPHVIZ_DOT_WITH_POSITIONS -> GraphvizExporter
    OutputFormat.MERMAID -> MermaidExporter
    OutputFormat.MX_GRAPH -> MxgraphExporter
    OutputFormat.GRAPHML -> GraphmlExporter
    OutputFormat.PLANTUML -> PlantumlExporter
  }
}
