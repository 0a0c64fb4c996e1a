/*
 * Defines the "jars" command for shared index generation. It opens a dummy project from the parsed
 * arguments and attaches the given jars to the project's first module as a library named after the
 * chunk. It then exports indexes for a JarLibrariesChunk with that same name. The library is added
 * before the chunk is built and exported, so the chunk's root iterators can find it by name.
 */
package com.intellij.indexing.shared.ultimate.java.genericJar

import com.intellij.codeInsight.daemon.impl.quickfix.OrderEntryFix
import com.intellij.indexing.shared.generator.DumpSharedIndexCommand
import com.intellij.indexing.shared.generator.IndexesExporter
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.ArgsParser
import com.intellij.warmup.util.ConsoleLog
import com.intellij.warmup.util.importOrOpenProjectAsync

internal class DumpJarLibraryIndexesStarter : DumpSharedIndexCommand<DumpJarArgs> {

  override val commandName: String = "jars"

  override val commandDescription: String = "Generates shared index for jar libraries"

  override fun parseArgs(parser: ArgsParser): DumpJarArgs {
    return DumpJarArgs(parser)
  }

  override suspend fun executeCommand(args: DumpJarArgs, indicator: ProgressIndicator) {
    val project: Project = importOrOpenProjectAsync(args.toOpenProjectArgs())
    // If the project has no modules, indexing the empty array throws
    // ArrayIndexOutOfBoundsException.
    val module: Module = ModuleManager.getInstance(project).modules[0]

    val jars: List<VirtualFile> = args.jarFiles
    assert(jars.isNotEmpty()) { "Jar list should not be empty" }
    // The chunk name is reused as the library name, which is the name JarLibrariesChunk later
    // looks up.
    OrderEntryFix.addJarsToRoots(jars.map { it.path }, args.chunkName, module, null)

    val chunk = JarLibrariesChunk(args.chunkName, args.kind, project)

    ConsoleLog.info("Indexing $chunk roots...")
    IndexesExporter.exportIndexesChunk(project, args.indexesExporterRequest(chunk), indicator)
  }
}
