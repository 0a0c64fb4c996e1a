/*
 * Supplies the fixed, sentence-case tooltip text for the gutter marker that acts on all services,
 * taken from the compose message bundle.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.Nls

internal object ComposeFileRunLineMarkerProviderGetInfoClosure :
  (PsiElement, Array<AnAction>) -> @Nls(capitalization = Nls.Capitalization.Sentence) String {
  /**
   * Both arguments are ignored, so every element and action set gets the same message.
   */
  override fun invoke(p1: PsiElement, p2: Array<AnAction>): @Nls(capitalization = Nls.Capitalization.Sentence) String {
    return DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.AllServicesLineMarkerInfo.tooltip")
  }
}
