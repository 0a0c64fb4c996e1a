/*
 * Gives a runtime navigation target backed by a file that is fetched only on demand, and opens
 * that file at its start.
 */
package com.intellij.docker.runtimes

import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DockerRuntimeVirtualFileNavigatable(private val project: Project,
                                          private val virtualFileSupplier: () -> VirtualFile?
) : DockerRuntimeNavigatable {

  /**
   * Kotlin lazy caches the result, so the supplier runs at most once, even when it returns null.
   */
  override val virtualFile: VirtualFile? by lazy { virtualFileSupplier() }

  /**
   * The block yields null when no file is available, and otherwise a navigatable at offset 0.
   */
  override val navigatable: DockerLazyNavigatable =
    DockerLazyNavigatable {
      virtualFile?.let { PsiNavigationSupport.getInstance().createNavigatable(project, it, 0) }
    }
}
