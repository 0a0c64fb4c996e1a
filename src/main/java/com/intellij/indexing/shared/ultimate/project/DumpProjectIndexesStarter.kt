/*
 * Command-line command that opens or imports a project, collects its sources into a
 * ProjectIndexChunk and exports a shared index for that chunk. parseArgs turns the parser into
 * DumpProjectArgs. executeCommand then runs its steps in a fixed order: open the project, build
 * the chunk, and export it with the caller's progress indicator.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.generator.DumpSharedIndexCommand
import com.intellij.indexing.shared.generator.IndexesExporter
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.platform.util.ArgsParser
import com.intellij.warmup.util.ConsoleLog
import com.intellij.warmup.util.importOrOpenProjectAsync
import com.intellij.warmup.util.runAndCatchNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DumpProjectIndexesStarter : DumpSharedIndexCommand<DumpProjectArgs> {

  override val commandName: String = "project"
  override val commandDescription: String = "Generates shared index for a given project"

  override fun parseArgs(parser: ArgsParser): DumpProjectArgs = DumpProjectArgs(parser)

  override suspend fun executeCommand(args: DumpProjectArgs, indicator: ProgressIndicator) {
    val project = importOrOpenProjectAsync(args)

    ConsoleLog.info("Collecting files to index...")
    val chunk = "Collecting Project Sources".runAndCatchNotNull { ProjectIndexChunk(project) }
    ConsoleLog.info("Indexing $chunk...")
    // The export runs on Dispatchers.IO, so the index writing does not occupy the calling
    // coroutine's dispatcher.
    withContext(Dispatchers.IO) {
      IndexesExporter.exportIndexesChunk(project,
                                         args.indexesExporterRequest(chunk),
                                         indicator)
    }
  }

}
