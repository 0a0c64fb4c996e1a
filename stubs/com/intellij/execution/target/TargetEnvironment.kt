// Stand-in for the host platform's TargetEnvironment: a prepared run target with its uploaded and downloaded volumes and port bindings, that starts processes.
package com.intellij.execution.target

import com.intellij.execution.ExecutionException
import com.intellij.openapi.progress.ProgressIndicator
import java.io.IOException
import java.nio.file.Path

abstract class TargetEnvironment(open val request: TargetEnvironmentRequest) {

  open val targetPlatform: TargetPlatform
    get() = request.targetPlatform

  abstract val uploadVolumes: Map<UploadRoot, UploadableVolume>

  open val downloadVolumes: Map<DownloadRoot, DownloadableVolume>
    get() = emptyMap()

  abstract val targetPortBindings: Map<TargetPortBinding, ResolvedPortBinding>

  abstract val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding>

  @Throws(ExecutionException::class)
  abstract fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process

  open fun shutdown() {}

  sealed class TargetPath {
    class Temporary @JvmOverloads constructor(val parentDirectory: String? = null) : TargetPath()

    class Persistent(val absolutePath: String) : TargetPath()
  }

  class UploadRoot(val localRootPath: Path, val targetRootPath: TargetPath)

  class DownloadRoot @JvmOverloads constructor(val localRootPath: Path?, val targetRootPath: TargetPath, val persistentId: String? = null)

  interface UploadableVolume {
    val localRoot: Path

    val targetRoot: String

    @Throws(IOException::class)
    fun resolveTargetPath(relativePath: String): String

    @Throws(IOException::class)
    fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator)
  }

  interface DownloadableVolume {
    val localRoot: Path

    val targetRoot: String

    @Throws(IOException::class)
    fun resolveTargetPath(relativePath: String): String

    @Throws(IOException::class)
    fun download(relativePath: String, progressIndicator: ProgressIndicator)
  }

  /**
   * These are plain classes compared by identity, unlike the platform's data classes, so looking
   * up targetPortBindings or localPortBindings with a newly built equal binding finds nothing in
   * this stub.
   */
  class TargetPortBinding(val local: Int?, val target: Int)

  class LocalPortBinding(val local: Int, val target: Int?)
}
