/*
 * Exposes the build config's contextFolder as a nullable value. Reads and writes go straight to
 * the receiver, and no copy is kept.
 */
package com.intellij.docker.remote.run.target.configuration

internal class DockerTargetConfigurableAddBuildBlockClosure2x3(
  private val receiver: DockerTargetEnvironmentConfiguration.BuildImageConfig,
) {
  var value: String?
    get() = receiver.contextFolder
    set(value) {
      receiver.contextFolder = value
    }
}
