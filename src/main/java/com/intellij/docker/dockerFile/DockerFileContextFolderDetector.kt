package com.intellij.docker.dockerFile

import java.io.File

/**
 * The build context folder for a Dockerfile: the nearest of the folders above the Dockerfile's own (within the project) in which
 * every local source of its COPY and ADD instructions exists. Null when the Dockerfile's own folder holds them (the default
 * context), when it copies nothing plain (URLs and wildcards are not looked at), or when no folder holds them all.
 */
fun detectContextFolderForDockerfile(file: DockerPsiFile): String? {
  val sources = file.localCopySourcePaths().filter { it.isNotBlank() && "://" !in it && '*' !in it && '?' !in it }
  if (sources.isEmpty()) return null
  val dockerfileFolder = file.virtualFile?.parent?.path?.let(::File) ?: return null
  val projectFolder = file.project.basePath?.let(::File)
  var folder: File? = dockerfileFolder
  while (folder != null) {
    if (sources.all { File(folder, it).exists() }) return if (folder == dockerfileFolder) null else folder.path
    if (folder == projectFolder) return null
    folder = folder.parentFile
  }
  return null
}
