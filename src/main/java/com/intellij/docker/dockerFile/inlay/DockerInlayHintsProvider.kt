package com.intellij.docker.dockerFile.inlay

import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.detectContextFolderForDockerfile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager

internal val KEY: SettingsKey<NoSettings> = SettingsKey("docker.inlay.hints")

internal fun getDockerServers(): List<RemoteServer<DockerCloudConfiguration>> {
  return RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
}

/**
 * Returns null when wrapper is null; otherwise returns the same wrapper after changing it.
 */
internal fun defaultConfigCustomisation(wrapper: DockerRunConfig.Wrapper?,
                                        imageName: String,
                                        declaredName: String,
                                        sourceFile: VirtualFile?,
                                        project: Project) =
  wrapper?.apply {
    applyToConfig { it.buildKitEnabled = true }
    // Builds only up to the stage named declaredName.
    applyToConfig { it.buildCliOptions = "--target $declaredName" }
    applyToConfig { it.buildOnly = true }
    // For example, imageName "app" and declaredName "build" give the tag "app_build".
    applyToConfig { it.theOnlyImageTag = "${imageName}_${declaredName}" }
    sourceFile?.let {
      val dockerPsiFile = PsiManager.getInstance(project).findFile(it)
      // The context folder is set only when the file parses as a Dockerfile; otherwise it keeps
      // its current value.
      if (dockerPsiFile is DockerPsiFile) {
        applyToConfig { config -> config.contextFolderPath = detectContextFolderForDockerfile(dockerPsiFile) }
      }
    }
    // For example, source path "docker/Dockerfile" and stage "build" give the name
    // "docker/Dockerfile build".
    config.name = "${fromConfig { it.sourceFilePath }} ${declaredName}"
  }
