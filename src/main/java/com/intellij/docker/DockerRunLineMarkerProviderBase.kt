package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.DockerUtils
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.configuration.RemoteServer
import javax.swing.Icon

/**
 * Gutter run markers of Docker sources (Dockerfiles, compose files): the actions are computed for the element's file, and the
 * tooltip is given them.
 */
abstract class DockerRunLineMarkerProviderBase : RunLineMarkerContributor() {
  protected fun createInfo(psi: PsiElement,
                           icon: Icon,
                           tooltip: (PsiElement, Array<AnAction>) -> String,
                           actions: (VirtualFile?) -> Array<AnAction>): Info {
    val computed = actions(psi.containingFile?.virtualFile)
    return Info(icon, { element -> tooltip(element, computed) }, *computed)
  }

  protected fun getGenericTooltip(): String = DockerBundle.message("DockerRunLineMarkerProviderBase.tooltip")

  companion object {
    @JvmStatic
    fun listAllDockerAccounts(): List<RemoteServer<DockerCloudConfiguration>> = DockerUtils.getDockerServers()

    /** The actions for known configurations, then those that make new ones. */
    @JvmStatic
    fun combineActions(knowns: List<AnAction>, unknowns: List<AnAction>): Array<AnAction> = (knowns + unknowns).toTypedArray()
  }
}
