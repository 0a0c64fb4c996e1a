/*
 * Builds a navigatable for a Compose runtime that, when invoked, resolves the runtime's first
 * compose file to a local virtual file.
 */
package com.intellij.docker.runtimes

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem

internal class ComposeApplicationRuntimeRuntimeNavigatableClosure2(private val project: Project, private val runtime: ComposeApplicationRuntime) : () -> DockerRuntimeVirtualFileNavigatable {
  override fun invoke(): DockerRuntimeVirtualFileNavigatable {
    return DockerRuntimeVirtualFileNavigatable(project) {
      // If the compose file list is empty, the lookup yields null instead of a file.
      val mainFile = runtime.composeFiles.firstOrNull() ?: return@DockerRuntimeVirtualFileNavigatable null
      return@DockerRuntimeVirtualFileNavigatable LocalFileSystem.getInstance().findFileByIoFile(mainFile)
    }
  }
}
