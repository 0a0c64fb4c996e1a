/*
 * Builds the gutter actions for one service, named by the captured YAML key, using the helper
 * derived from the captured element and the given compose file.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.compose.DockerComposeServiceActions
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLKeyValue

internal class ComposeFileRunLineMarkerProviderGetInfoClosure4(private val keyValue: YAMLKeyValue, private val psi: PsiElement) :
  (VirtualFile?) -> Array<AnAction> {

  override fun invoke(s: VirtualFile?): Array<AnAction> {
    // The key text, not the value, is the service name passed to ForSingleService.
    val keyText = keyValue.keyText
    return DockerComposeServiceActions.ForSingleService(
      keyText,
      ComposeFileRunLineMarkerProvider.defaultHelper(psi),
      s!!
    ).createActions().toTypedArray()
  }
}
