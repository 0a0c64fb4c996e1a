/*
 * Turns the bytes gathered in a buffer into a web editor URL once the preceding async step
 * completes.
 */
package com.intellij.uml.export

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

internal class BaseDiagramExporterGenerateUrlToOpenInWebEditorAsyncClosure2(private val buffer: ByteArrayOutputStream, private val exporter: BaseDiagramExporter) : (Void?) -> String? {
  /**
   * The Void argument is ignored; the buffer's current bytes are copied into a fresh stream, which
   * use closes after generateUrl.
   */
  override fun invoke(it: Void?): String? = ByteArrayInputStream(buffer.toByteArray()).use {
    exporter.generateUrl(it)
  }
}
