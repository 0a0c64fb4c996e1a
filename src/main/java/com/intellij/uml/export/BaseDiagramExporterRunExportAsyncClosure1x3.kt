/*
 * Writes the finished rendered graph to the output stream the caller supplies, opening that stream
 * only when the text is ready.
 */
package com.intellij.uml.export

import com.intellij.openapi.util.ThrowableComputable

import java.io.IOException
import java.io.OutputStream

internal class BaseDiagramExporterRunExportAsyncClosure1x3(private val outputStreamSupplier: ThrowableComputable<OutputStream, IOException>) : (String?) -> Unit {
  override fun invoke(renderedGraph: String?) {
    // An IOException from the supplier propagates. use then closes the writer, and with it the
    // stream, after appending.
    val out = outputStreamSupplier.compute().bufferedWriter()
    out.use {
      it.append(renderedGraph)
    }
  }
}
