/*
 * Implements the version command, which writes the IDE's shared-index infrastructure version as
 * metadata bytes to the output file and prints its weak hash, without indexing any files.
 */
package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.metadata.SharedIndexMetadata
import com.intellij.indexing.shared.platform.api.SharedIndexInfrastructureVersion
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.platform.util.ArgsParser
import com.intellij.util.io.write

class DumpIndexerVersionStarter : DumpSharedIndexCommand<DumpVersionArgs> {

  override val commandName: String = "version"
  override val commandDescription: String = "Generates version metadata without indexing any file"

  override fun parseArgs(parser: ArgsParser): DumpVersionArgs = DumpVersionArgs(parser)

  override suspend fun executeCommand(args: DumpVersionArgs, indicator: ProgressIndicator) {
    val version = SharedIndexInfrastructureVersion.getIdeVersion()
    val bytes = SharedIndexMetadata.writeVersionInfo(version)
    // The hash is printed before the file is written, so it still appears even if writing fails.
    println("Indexes Full Version (weak hash): ${version.weakVersionHash}")
    args.outputFile.write(bytes)
  }
}
