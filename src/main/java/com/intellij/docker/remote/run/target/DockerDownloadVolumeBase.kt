/*
 * Copies a path from a Docker container into a local root by running "docker cp" through the
 * container runtime's communicator. Subclasses supply the container through containerToCopyFrom.
 * Directory requests copy straight into the local destination. Single paths go through a temporary
 * directory and are then moved into place. Any stderr line, or stdout line starting with "Error",
 * is recorded, and the first one becomes an IOException once the process finishes.
 */
package com.intellij.docker.remote.run.target

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.execution.target.TargetEnvironment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.util.PathUtil
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

abstract class DockerDownloadVolumeBase(override val localRoot: Path, targetRoot: String) : DockerVolumeBase(targetRoot), TargetEnvironment.DownloadableVolume {

  @Throws(IOException::class)
  override fun download(relativePath: String, progressIndicator: ProgressIndicator) {
    val container = containerToCopyFrom
    // Only the first 10 characters of the container id are passed to docker cp, and a missing id
    // is reported as an IOException.
    val containerId = container.containerId?.substring(0, 10)
                      ?: throw IOException("Cannot find container id in the environment")
    val dockerCommunicator = container.dockerRuntime?.dockerCommunicator
                             ?: throw IOException("Cannot create CLI communicator")

    // For "." or "logs/" the source becomes the resolved path plus "/.", which docker cp treats as
    // the directory's contents, written directly into localDest. For "a/b.txt" the file is first
    // copied into a fresh temp directory.
    val (tempDestDir, containerSrc) = if (relativePath == "." || relativePath.endsWith('/'))
      null to (resolveTargetPath(relativePath) + "/.")
    else FileUtil.createTempDirectory("docker_download_volume", null, true) to resolveTargetPath(relativePath)

    Files.createDirectories(localRoot)
    val localDest =
      localRoot.resolve(FileUtilRt.toSystemDependentName(relativePath)).toAbsolutePath()
    val args = listOf("cp", "$containerId:$containerSrc", tempDestDir?.toString() ?: localDest.toString())
    val fullCommand = "docker " + args.joinToString(" ")
    val message = DockerBundle.message("DockerDownloadVolume.progress.message.executing.command", fullCommand)
    progressIndicator.text2 = message
    LOG.debug { message }

    val errors = mutableListOf<String>()
    val process = try {
      dockerCommunicator.execAsync(
        args,
        stderrListener = { err: String ->
          if (err.isNotBlank()) {
            LOG.debug { "\terror recorded: $err" }
            errors.add(err)
          }
        },
        stdoutListener = { line: String ->
          if (line.isNotBlank()) {
            LOG.debug { "\toutput recorded: $line" }
            if (line.startsWith("Error")) errors.add(line)
            // Cancellation is only noticed when a non-blank output line arrives.
            progressIndicator.checkCanceled()
            progressIndicator.text2 = line
          }
        })
    }
    catch (ex: ApiTaskException) {
      // Wrapping keeps download's IOException-only contract.
      throw IOException(ex)
    }
    // Errors are only inspected after the process completes, and any later recorded errors are
    // dropped.
    process.await()
    errors.firstOrNull()?.let { throw IOException(it) }
    LOG.debug { "Completed: $message" }

    if (tempDestDir != null) {
      // docker cp names the copy after the source's last segment, e.g. "a/b.txt" gives
      // tempDir/b.txt.
      val copiedFileOrDir = File(tempDestDir, PathUtil.getFileName(containerSrc))
      if (copiedFileOrDir.isDirectory)
        // Directories are moved entry by entry by MovingFileVisitor, while files replace any
        // existing destination once its parent exists.
        moveDirectory(copiedFileOrDir.toPath(), localDest)
      else {
        val parentFile = localDest.toFile().parentFile
        if (parentFile != null) {
          if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw IOException("Cannot create directory " + parentFile.path)
          }
        }
        Files.move(copiedFileOrDir.toPath(), localDest, StandardCopyOption.REPLACE_EXISTING)
      }
    }
  }

  /**
   * Resolved once per download, and the getter may itself throw IOException.
   */
  @get:Throws(IOException::class)
  protected abstract val containerToCopyFrom: RemoteDockerApplicationRuntime

  companion object {
    private val LOG: Logger by lazy { Logger.getInstance(DockerDownloadVolume::class.java) }

    @Throws(IOException::class)
    private fun moveDirectory(source: Path,
                              target: Path) {
      Files.walkFileTree(source, MovingFileVisitor(source, target))
    }
  }
}
