package com.intellij.docker.remote.run.target

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import java.nio.file.Path

/**
 * An upload root bind-mounted into the container, so uploading copies nothing.
 */
class DockerMountedVolume(override val localRoot: Path, targetRoot: String) : DockerVolumeBase(targetRoot), TargetEnvironment.UploadableVolume {
  override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
  }
}
