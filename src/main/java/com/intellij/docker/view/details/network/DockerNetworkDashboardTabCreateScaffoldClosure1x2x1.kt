/*
 * Sets up the title fragment of the containers segment with a grayed title and a standard add
 * action. The action opens the connect dialog for this network and connects the chosen container
 * through the network runtime, and any failure is shown as an error notification on the EDT.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.action.networks.showConnectNetworkDialogAndGetResult
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.docker.utils.exceptionallyAsyncOnEdt
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.ui.SimpleTextAttributes

internal class DockerNetworkDashboardTabCreateScaffoldClosure1x2x1(private val tab: DockerNetworkDashboardTab) :
  (Scaffold.SimpleSegment.TextFragment) -> Unit {
  override fun invoke(fragment: Scaffold.SimpleSegment.TextFragment) {
    fragment.append(DockerBundle.message("DockerNetworkDetails.ContainersEditor.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    fragment.appendStandardAddAction {
      val result = showConnectNetworkDialogAndGetResult(tab.project, tab.networkRuntime.context, tab.networkRuntime.network)
      // When the dialog returns null, nothing is connected.
      if (result != null) {
        tab.networkRuntime.connectContainer(result, null)
          .exceptionallyAsyncOnEdt { t -> dockerErrorNotification(t) }
      }
    }
  }
}
