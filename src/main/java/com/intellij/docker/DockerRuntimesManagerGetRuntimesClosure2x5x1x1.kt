/*
 * Factory for a non-physical compose service runtime, built from a service name, the compose file
 * it came from, and the compose project name used to locate its parent.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeServiceNonPhysicalRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.psi.PsiFile

internal class DockerRuntimesManagerGetRuntimesClosure2x5x1x1(private val manager: DockerRuntimesManager,
                                       private val service: String,
                                       private val psiFile: PsiFile,
                                       private val composeProjectName: String) : () -> ComposeServiceRuntime {
  /**
   * The PSI file becomes a java.io.File through its NIO path, and the parent application runtime
   * is looked up or created lazily by project name rather than at construction.
   */
  override fun invoke(): ComposeServiceRuntime =
    ComposeServiceNonPhysicalRuntime(manager.context, service.asNlsSafe(), psiFile.virtualFile.toNioPath().toFile(),
                        { manager.findOrCreateApplicationRuntime(composeProjectName) }, manager.project)
}
