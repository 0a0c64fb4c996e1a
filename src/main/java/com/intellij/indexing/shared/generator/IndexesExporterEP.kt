/*
 * Runs the exporter extensions requested for an index chunk and hands each one a writer over the
 * shared export context. executeExtensionPoints builds a single writer from the enumerated files,
 * then walks EP_NAME, skipping extensions whose id is not in the request's additionalIndexes. A
 * failing extension is reported to errorsCollector and the loop continues with the rest.
 * Capabilities an extension pushes through the writer are registered in the IdeSharedIndexesState
 * given to the constructor.
 */
package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.indexing.shared.platform.api.IdeSharedIndexesState
import com.intellij.indexing.shared.platform.api.IndexInfrastructureCapability
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class IndexesExporterEP(
  private val project: Project,
  private val myRequest: IndexesExporterRequest,
  private val errorsCollector: ErrorsCollector,
  private val indexRootPath: Path,
  private val state: IdeSharedIndexesState,
) {
  fun executeExtensionPoints(files: EnumeratedHashedIndexedFiles,
                             indicator: ProgressIndicator) {
    val writer = getSharedIndexWriter(files)
    EP_NAME.forEachExtensionSafe { ext ->
      if (ext.id !in myRequest.additionalIndexes) {
        return@forEachExtensionSafe
      }

      // pushState and popState bracket each extension, so the text set here is restored
      // afterwards; the finally block pops even when generation throws.
      indicator.pushState()
      try {
        indicator.text = SharedIndexesBundle.message("index.exporter.processing.exporter.extension", ext.extensionPresentableName)
        ext.generateAdditionalIndexes(writer, indicator)
      }
      catch (t: Throwable) {
        // Catching Throwable keeps one broken extension from stopping the others; the error is
        // recorded instead.
        errorsCollector.genericError("Failed to generate index for ${ext.javaClass.name}. ${t.message}", t)
      }
      finally {
        indicator.popState()
      }
    }
  }

  private fun getSharedIndexWriter(files: EnumeratedHashedIndexedFiles): SharedIndexWriter {
    return object : SharedIndexWriter {
      /**
       * These getters read the outer fields on every access, while inputFiles is captured once
       * when the writer is built.
       */
      override val project: Project get() = this@IndexesExporterEP.project
      override val indexRootPath: Path get() = this@IndexesExporterEP.indexRootPath
      override val chunk: IndexChunk get() = this@IndexesExporterEP.myRequest.chunk
      override val errorsCollector: ErrorsCollector get() = this@IndexesExporterEP.errorsCollector

      val allFiles: Set<VirtualFile> = files.allFiles
      override val inputFiles: Set<VirtualFile> = allFiles

      override fun getEnumeratedHashId(fileOrDirectory: VirtualFile): Int? {
        // Returns null for any file that has no entry in the ids map.
        return files.ids[fileOrDirectory]
      }

      override fun pushCapability(capability: IndexInfrastructureCapability, versions: Map<String, String>) {
        // Registration goes to the shared state, so it outlives this writer.
        state.registerCapability(capability, versions)
      }
    }
  }
}
