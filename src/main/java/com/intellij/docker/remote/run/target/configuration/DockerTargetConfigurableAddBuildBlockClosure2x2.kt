/*
 * Resets a context-folder field from two values: the build config's Dockerfile path, read fresh on
 * each call, and the given text, which may be null.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.deployment.ui.DockerFileAndContextFolderUI

internal class DockerTargetConfigurableAddBuildBlockClosure2x2(private val buildConfig: DockerTargetEnvironmentConfiguration.BuildImageConfig)
  : (DockerFileAndContextFolderUI.ContextFolderField, String?) -> Unit {
  override fun invoke(it: DockerFileAndContextFolderUI.ContextFolderField, text: String?) {
    it.resetUiFrom(buildConfig.dockerFile, text)
  }
}
