/*
 * Exposes the build config's builtImageTag as a nullable value, reading and writing it on the
 * receiver directly.
 */
package com.intellij.docker.remote.run.target.configuration

internal class DockerTargetConfigurableAddBuildBlockClosure3x1(private val receiver: DockerTargetEnvironmentConfiguration.BuildImageConfig) {
  var value: String?
    get() = receiver.builtImageTag
    set(value) {
      receiver.builtImageTag = value
    }
}
