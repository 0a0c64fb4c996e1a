/*
 * Supplies the root of the Docker tool window in the Services view, with one node per Docker-type
 * server registered in the remote servers manager. getServices resolves each server to its runtime
 * for the given project, sorts the runtimes and hands back each runtime's own contributor, which
 * builds the subtree below it. The root uses one static descriptor that names the tool window,
 * supplies the shared action groups and offers a delete provider through its data provider.
 * refresh lets other code announce a structure change for any contributor so the view reloads it.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ConfigImportHelper
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.PlatformUtils
import javax.swing.Icon

internal class DockerMainServiceViewContributor : ServiceViewContributor<DockerRuntimeServiceViewContributor>,
                                                  ServiceViewLazyContributor {
  private val myServersManager: RemoteServersManager = RemoteServersManager.getInstance()
  private val myCloudType: DockerCloudType = DockerCloudType.getInstance()

  /**
   * The emptiness check means a later instance adds no further server once any Docker server
   * exists.
   */
  init {
    // New IDEA Ultimate users get a default Docker connection
    if (PlatformUtils.isIdeaUltimate() && ConfigImportHelper.isNewUser() && myServersManager.getServers(myCloudType).isEmpty()) {
      myServersManager.addServer(myServersManager.createServer(myCloudType))
    }
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = CONTRIBUTOR_DESCRIPTOR
  override fun getServices(project: Project): List<DockerRuntimeServiceViewContributor> {
    val servers = myServersManager.getServers(myCloudType)
    val manager = DockerServerRuntimesManager.getInstance(project)
    // Sorting is applied to the runtimes before they are mapped to contributors, and an empty
    // server list yields an empty list.
    return servers.asSequence().map { manager.getServerRuntime(it) }.withNaturalSorting()
      .map { it.serviceViewContributor }
      .toList()
  }

  override fun getServiceDescriptor(project: Project, service: DockerRuntimeServiceViewContributor): ServiceViewDescriptor =
    service.getViewDescriptor(project)

  companion object {
    private val logger = logger<DockerMainServiceViewContributor>()

    // Built once in a run block with a local class, so getViewDescriptor returns the same instance
    // for every project, using a tool-window icon that differs from the node icon.
    private val CONTRIBUTOR_DESCRIPTOR: ServiceViewDescriptor = run {
      class ContributorDescriptor(name:String, icon:Icon) : SimpleServiceViewDescriptor(name, icon, "Docker"),
                                                            ServiceViewToolWindowDescriptor {
        override fun getToolWindowId(): String = "Docker"
        override fun getToolWindowIcon(): Icon = DockerIcons.Docker_toolwin
        override fun getStripeTitle(): String = DockerBundle.message("DockerServiceViewContributor.contributor.descriptor.name")
        override fun getDataProvider(): DataProvider = DATA_PROVIDER
        override fun getToolbarActions(): ActionGroup = DOCKER_ACTION_GROUPS.toolbarActions
        override fun getPopupActions(): ActionGroup = DOCKER_ACTION_GROUPS.popupActions
      }
      ContributorDescriptor(DockerBundle.message("DockerServiceViewContributor.contributor.descriptor.name"),
                            DockerIcons.Docker)
    }
    // Action group ids shared with every runtime node descriptor, so the root and its child nodes
    // offer the same toolbar and popup actions.
    internal val DOCKER_ACTION_GROUPS = ActionGroups("Docker.RemoteServersViewToolbar", "Docker.RemoteServersViewToolbar.Top",
                                                     "Docker.RemoteServersViewPopup")

    // Answers only the delete-element key, creating a new delete provider on each request; every
    // other key gets null.
    private val DATA_PROVIDER = DataProvider {
      if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(it)) return@DataProvider DockerServiceViewDeleteProvider()
      null
    }

    // The trace lambda is evaluated only when trace logging is enabled, so the message is built
    // only when it will be logged. The event is published synchronously on the application bus as
    // a structure change of target, with this class given as the root contributor.
    fun refresh(target: ServiceViewContributor<*>, trace: () -> String) {
      if (logger.isTraceEnabled) {
        logger.trace(trace())
      }
      ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC)
        .handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED, target,
                                                              DockerMainServiceViewContributor::class.java))
    }
  }
}
