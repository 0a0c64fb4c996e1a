package com.intellij.docker.runtimes

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

/**
 * Where a runtime comes from in the project (its Dockerfile or compose file), and how to go there.
 */
interface DockerRuntimeNavigatable {
  val virtualFile: VirtualFile?

  val navigatable: Navigatable?
}
