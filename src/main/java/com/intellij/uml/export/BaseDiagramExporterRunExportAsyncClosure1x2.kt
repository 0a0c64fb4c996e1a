/*
 * Forwards the preliminary rendered graph and its builder to the exporter's formatOutput for final
 * formatting.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder

import java.util.concurrent.CompletionStage

internal class BaseDiagramExporterRunExportAsyncClosure1x2(private val exporter: BaseDiagramExporter, private val builder: DiagramBuilder) : (String?) -> CompletionStage<String> {
  /**
   * A null rendered string fails here with NullPointerException instead of reaching formatOutput.
   */
  override fun invoke(it: String?): CompletionStage<String> = exporter.formatOutput(builder, it!!)
}
