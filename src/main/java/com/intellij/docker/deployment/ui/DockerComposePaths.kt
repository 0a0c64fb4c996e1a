package com.intellij.docker.deployment.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile

object DockerComposePaths {
  /**
   * The folder to look for compose files in: the folder of [contextFile] when given, else the project's folder.
   */
  @JvmStatic
  fun guessBaseDir(project: Project, contextFile: VirtualFile?): VirtualFile? =
    contextFile?.let { if (it.isDirectory) it else it.parent } ?: project.guessProjectDir()
}
