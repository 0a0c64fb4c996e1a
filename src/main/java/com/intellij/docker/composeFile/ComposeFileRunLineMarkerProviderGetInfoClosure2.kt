/*
 * Builds the gutter actions that act on all services of a compose file, using the helper derived
 * from the captured element.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.compose.DockerComposeServiceActions
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

internal class ComposeFileRunLineMarkerProviderGetInfoClosure2(private val psi: PsiElement) : (VirtualFile?) -> Array<AnAction> {
  /**
   * The file argument may be null and is handed to ForAllServices unchanged.
   */
  override fun invoke(s: VirtualFile?): Array<AnAction> {
    return DockerComposeServiceActions.ForAllServices(
      ComposeFileRunLineMarkerProvider.defaultHelper(psi),
      s
    ).createActions().toTypedArray()
  }
}
