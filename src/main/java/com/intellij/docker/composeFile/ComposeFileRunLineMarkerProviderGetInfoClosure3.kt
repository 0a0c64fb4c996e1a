/*
 * Picks the tooltip for one service's gutter marker from that service's known status. A service
 * that is up gets a restart message and any other service gets an up message, and both are filled
 * in with the service's key text.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.Nls
import org.jetbrains.yaml.psi.YAMLKeyValue

internal class ComposeFileRunLineMarkerProviderGetInfoClosure3(private val keyValue: YAMLKeyValue,
                                                               private val status: ComposeServiceStatus?) :
  (PsiElement, Array<AnAction>) -> @Nls(capitalization = Nls.Capitalization.Sentence) String {

  override fun invoke(p1: PsiElement, p2: Array<AnAction>): @Nls(capitalization = Nls.Capitalization.Sentence) String {
    val serviceName = keyValue.keyText
    // A null status, like every status other than UP, gets the up tooltip; for key web with status
    // UP, the restart message is formatted with web.
    return if (status == ComposeServiceStatus.UP)
      DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.restart.tooltip", serviceName)
    else
      DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.up.tooltip", serviceName)
  }
}
