/*
 * Exposes the build config's dockerFile as a nullable value; each read and write goes straight to
 * the receiver.
 */
package com.intellij.docker.remote.run.target.configuration

internal class DockerTargetConfigurableAddBuildBlockClosure1x3(
  private val receiver: DockerTargetEnvironmentConfiguration.BuildImageConfig,
) {
  var value: String?
    get() = receiver.dockerFile
    set(value) {
      receiver.dockerFile = value
    }
}
