/*
 * Supplier that prepares the exporter for one export and returns its preliminary string output,
 * cast to the caller's type.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.util.DiagramExportService

import java.util.function.Supplier

class BaseDiagramExporterRunExportAsyncInvokeInlinedRunInEdtAsyncDefaultClosure1x1<T>(
  private val exporter: BaseDiagramExporter,
  private val builder: DiagramBuilder,
  private val format: DiagramExportService.OutputFormat
) : Supplier<T> {
  override fun get(): T {
    // initialize sets the builder and format that exportToStringPreliminary then uses, so it has
    // to run first.
    exporter.initialize(builder, format)
    @Suppress("UNCHECKED_CAST")
    return exporter.exportToStringPreliminary() as T
  }
}
