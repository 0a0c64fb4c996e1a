package com.intellij.docker.remote.run.target

import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import java.io.IOException
import java.nio.file.Path

/**
 * A download root of a [DockerEnvironment]: files are copied out of the environment's container.
 */
class DockerDownloadVolume(private val environment: DockerEnvironment, localRoot: Path, targetRoot: String)
  : DockerDownloadVolumeBase(localRoot, targetRoot) {
  override val containerToCopyFrom: RemoteDockerApplicationRuntime
    get() = environment.containerRuntime ?: throw IOException("The container of the environment is not created")
}
