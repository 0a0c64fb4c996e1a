/*
 * Builds the argument list for "down" from three settings, each left out when at its default,
 * always in the order --volumes, --remove-orphans, --rmi. The enum entries are lowercase because
 * their names are written out as the --rmi value, so ImageKind.local yields "--rmi local". none is
 * the default and adds nothing.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose down [--volumes] [--remove-orphans] [--rmi all|local]`.
 */
class DockerComposeDownCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeDownCliBuilder>("down") {
  /**
   * The value of `--rmi`; none leaves the option out.
   */
  @Suppress("EnumEntryName")
  enum class ImageKind { all, local, none }

  private var removeVolumes = false
  private var removeOrphans = false
  private var removeImages = ImageKind.none

  fun withRemoveVolumes(removeVolumes: Boolean) = apply { this.removeVolumes = removeVolumes }
  fun withRemoveOrphans(removeOrphans: Boolean) = apply { this.removeOrphans = removeOrphans }
  fun withRemoveImages(removeImages: ImageKind) = apply { this.removeImages = removeImages }

  override fun buildCommandParameters(): List<String> {
    val parameters = ArrayList<String>()
    if (removeVolumes) parameters.add("--volumes")
    if (removeOrphans) parameters.add("--remove-orphans")
    if (removeImages != ImageKind.none) {
      parameters.add("--rmi")
      parameters.add(removeImages.name)
    }
    return parameters
  }
}
