package com.intellij.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/**
 * A configured source path: path macros expanded, a relative path taken from the project's folder; null for a blank path.
 */
fun getSourceFile(project: Project, path: String): File? {
  if (path.isBlank()) return null
  val expanded = getPathMacroManager(project)?.expandPath(path) ?: path
  val basePath = project.basePath
  return if (FileUtil.isAbsolute(expanded) || basePath == null) File(expanded) else File(basePath, expanded)
}

fun getSourceFile(project: Project, configuration: DockerDeploymentConfiguration): File? =
  configuration.sourceFilePath?.let { getSourceFile(project, it) }

/**
 * Stores the file as the configuration's source, relative to the project's folder when inside it.
 */
fun setSourceFile(project: Project, configuration: DockerDeploymentConfiguration, file: File?) {
  configuration.sourceFilePath = file?.let { toSourcePath(project, it) }
}

/**
 * The first file becomes the source file, the others the secondary source files, in order.
 */
fun setManySourceFiles(project: Project, configuration: DockerDeploymentConfiguration, files: List<File>) {
  setSourceFile(project, configuration, files.firstOrNull())
  configuration.secondarySourceFiles = files.drop(1).map { toSourcePath(project, it) }
}

fun isForSameFile(project: Project, configuration: DockerDeploymentConfiguration, file: VirtualFile): Boolean {
  val sourceFile = getSourceFile(project, configuration) ?: return false
  return FileUtil.pathsEqual(sourceFile.absolutePath, File(file.path).absolutePath)
}

private fun toSourcePath(project: Project, file: File): String {
  val basePath = project.basePath ?: return file.path
  return FileUtil.getRelativePath(basePath, file.absolutePath, File.separatorChar)
           ?.takeIf { !it.startsWith("..") } ?: file.path
}
