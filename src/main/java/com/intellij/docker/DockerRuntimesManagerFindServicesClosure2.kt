/*
 * Resolves a virtual file to a PSI file in the manager's project and pairs it with the texts of
 * the compose services found in that file.
 */
package com.intellij.docker

import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.docker.utils.toPsiFile
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

internal class DockerRuntimesManagerFindServicesClosure2(private val virtualFile: VirtualFile,
                                                         private val manager: DockerRuntimesManager) : () -> Pair<PsiFile, List<String>>? {
  override fun invoke(): Pair<PsiFile, List<String>>? {
    // Returns null, not a pair with an empty list, when the file has no PSI counterpart.
    val psiFile = virtualFile.toPsiFile(manager.project) ?: return null
    // Falls back to an empty list when there is no compose helper instance or it finds no service
    // list.
    return psiFile to (ComposeNavigatableHelper.getInstance()?.findAllComposeServices(psiFile)?.map { it.text } ?: emptyList())
  }
}
