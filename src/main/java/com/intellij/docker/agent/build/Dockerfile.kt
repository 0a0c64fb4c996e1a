/*
 * Packs a Docker build context directory into a tar archive while reporting progress to a terminal
 * sink. The files to send are collected lazily, once, from the base directory.
 * buildContextFolderArchive then writes each of them into a randomly named archive and redraws a
 * single progress line as it goes.
 */
package com.intellij.docker.agent.build

import com.github.dockerjava.api.exception.DockerClientException
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.progress.TtySink
import java.io.File
import java.io.IOException
import java.util.UUID

class Dockerfile(val dockerFile: File, val baseDirectory: File) {
  //child files hierarchy
  private val filesToTransfer: Set<File> by lazy {
    // listFiles returns null when the path is missing, is not a directory or cannot be read.
    if (baseDirectory.listFiles() == null) {
      throw DockerClientException("Failed to read build context directory: ${baseDirectory.absolutePath}")
    }
    DockerFilesToTransferCollector(baseDirectory, dockerFile).collectFiles()
  }

  @Throws(IOException::class)
  internal fun buildContextFolderArchive(tty: TtySink): ContextFolderArchive {
    val ttyFormat = DockerProgressDetailsFormat("files")
    val total = filesToTransfer.size
    tty.ttyPrintln(DockerAgentBundle.message("Dockerfile.preparing.build.context.archive"))
    tty.ttyPrintln(ttyFormat.toTtyString(0, total))

    val archiveNameWithOutExtension = UUID.randomUUID().toString()
    val archive = ContextFolderArchive(baseDirectory, archiveNameWithOutExtension)

    archive.createArchiveWith { outputStream ->
      val batch = (total / 10).coerceAtLeast(1).coerceAtMost(25)
      filesToTransfer.forEachIndexed { idx, nextFile ->
        if (idx % batch == 0) {
          // Moves up over the previous progress line and clears it, so the count is rewritten in
          // place.
          tty.ttyCursorUp(1)
          tty.ttyClearLine()
          tty.ttyPrintln(ttyFormat.toTtyString(idx, total))
        }
        archive.addFileToTar(outputStream, nextFile)
      }
    }

    // The final redraw shows total of total even when the last index was not a multiple of batch.
    tty.ttyCursorUp(1)
    tty.ttyClearLine()
    tty.ttyPrintln(ttyFormat.toTtyString(total, total))
    tty.ttyPrintln(DockerAgentBundle.message("Dockerfile.done"))
    tty.ttyPrintln("")
    return archive
  }
}
