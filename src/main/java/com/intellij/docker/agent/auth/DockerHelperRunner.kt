/*
 * Runs a credential helper executable through the Docker CLI facade and returns the first line it
 * prints. Optional standard input is first written to a temp file, which is then passed to the
 * process. Temp files are cached by their exact content, so repeated calls with the same input
 * reuse one file while it still exists.
 */
package com.intellij.docker.agent.auth

import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.cli.ProcessResult
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections

class DockerHelperRunner(private val cliFacade: DockerCliFacade) {
  companion object {
    private fun prepareInputFile(contents: String): File {
      val file = prepareTempPath("in").toFile()
      // The contents are written as a single line followed by a line separator.
      Files.write(file.toPath(), Collections.singleton(contents))
      file.deleteOnExit()
      return file
    }

    private fun prepareTempPath(suffix: String): Path {
      return Files.createTempFile(DockerAuthProvider.Default::class.java.simpleName, suffix)
    }
  }

  /**
   * Keyed by the full input text; entries are only added or replaced here, never removed.
   */
  private val cachedInputFiles = mutableMapOf<String, File>()

  internal fun executeCredentialsHelper(helperPath: String,
                                        args: List<String>,
                                        optionalInput: String? = null): String {

    val inputFile = optionalInput?.let { getInputFile(it).toPath() }

    // Blocks until the helper process finishes.
    val result: ProcessResult = cliFacade.general(helperPath)
      .execAsyncWithResult(args, emptyMap(), input = inputFile)
      .await()

    // Only the first stdout line is returned; a helper that prints nothing causes an IOException
    // naming the command and its arguments.
    return result.stdOut.firstOrNull()
           ?: throw IOException("Helper process has not produced any output: `$helperPath ${args}`")
  }

  private fun getInputFile(contents: String): File {
    val knownFile = cachedInputFiles[contents]

    // A cached file that was deleted in the meantime is recreated and replaces the stale cache
    // entry.
    if (knownFile != null && knownFile.exists()) return knownFile

    val temporaryFile = prepareInputFile(contents)
    cachedInputFiles[contents] = temporaryFile

    return temporaryFile
  }
}
