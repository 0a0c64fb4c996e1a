/*
 * Parses the command-line arguments for building a shared index from jar files, adding a kind, a
 * chunk name and a list of jar paths to the generic generator arguments. Each jar path is mapped
 * through toVirtualFile to a VirtualFile. From these values the class builds an exporter request
 * whose metadata is named after the jar file names. It also builds a project-opening configuration
 * that points at a directory under tempDir, with project conversion and configuration both
 * switched off.
 */
package com.intellij.indexing.shared.ultimate.java.genericJar

import com.intellij.indexing.shared.generator.IndexChunk
import com.intellij.indexing.shared.generator.IndexesExporterRequest
import com.intellij.indexing.shared.generator.MainGenerateArgs
import com.intellij.indexing.shared.metadata.SharedIndexMetadataInfo
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.util.ArgsParser
import com.intellij.util.io.createDirectories
import com.intellij.warmup.util.OpenProjectArgs

import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.isRegularFile

internal class DumpJarArgs(parser: ArgsParser) : MainGenerateArgs(parser) {
  val kind: String by parser.arg("kind", "Shared index kind").string()

  val chunkName: String by parser.arg("chunk-name", "Shared index chunk name").string()

  /**
   * Jars keep their argument order and duplicates here; a missing or non-regular path fails an
   * assertion in toVirtualFile.
   */
  val jarFiles: List<VirtualFile> by parser.arg("jar", "Jar library to create a shared index").strings().andMap { strings ->
      strings.map { toVirtualFile(it) } }

  fun indexesExporterRequest(chunk: IndexChunk): IndexesExporterRequest {
    return runReadAction {
      // Only file names go into the sorted set, so /a/x.jar and /b/x.jar both give "x.jar" and
      // leave a single entry.
      val sharedIndexMetadataInfo = SharedIndexMetadataInfo(
        indexName = jarFiles.map { it.name }.toSortedSet()
      )
      return@runReadAction createIndexesExporterRequest(chunk, sharedIndexMetadataInfo)
    }
  }

  fun toOpenProjectArgs(): OpenProjectArgs {
    return object : OpenProjectArgs {
      /**
       * This getter runs on every read, so each access resolves the path against tempDir again and
       * calls createDirectories again.
       */
      override val projectDir: Path
        get() = tempDir.resolve("dummy-project-dir").createDirectories()

      override val convertProject: Boolean = false

      override val configureProject: Boolean = false

      override val disabledConfigurators: Set<String> = setOf()

      override val pathToConfigurationFile: Path? = null
    }
  }

  private fun toVirtualFile(path: String): VirtualFile {
    // The path is made absolute first, so both the lookup and the error messages use the full
    // path.
    val nioPath: Path = Path.of(path).toAbsolutePath()
    assert(nioPath.exists()) { "File $nioPath doesn't exist!" }
    assert(nioPath.isRegularFile()) { "File $nioPath isn't a regular file!" }
    val virtualFileManager: VirtualFileManager = VirtualFileManager.getInstance()
    val virtualFile: VirtualFile? = virtualFileManager.findFileByNioPath(nioPath)
    assert(virtualFile != null) { "Can't find virtual file for ${nioPath}" }
    // findFileByNioPath may return null; that case fails the assertion above before the non-null
    // cast is reached.
    return virtualFile!!
  }
}
