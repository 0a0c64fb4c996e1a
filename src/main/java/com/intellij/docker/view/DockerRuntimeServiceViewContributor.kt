/*
 * Wraps each Docker runtime as a Services view node, and parent runtimes expose their children's
 * contributors as child nodes, so the tree mirrors the runtime hierarchy. Each contributor owns
 * one descriptor that derives the node's id, presentation, navigation and shared actions from the
 * runtime. The details panel comes from the runtime's tab manager, and every access to it goes
 * through tabManagerOrNull, which turns disposed state or failures into null.
 */
package com.intellij.docker.view

import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.runtimes.DockerParentRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.execution.services.ServiceViewOptions
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import java.awt.event.MouseEvent
import javax.swing.JComponent

open class DockerRuntimeServiceViewContributor(private val runtime: DockerRuntime) : ServiceViewProvidingContributor<DockerRuntimeServiceViewContributor, DockerRuntime> {
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = myDescriptor

  // Details are shown only after the node has been selected once
  open fun getComponent(): JComponent? {
    // Returns null when no tab manager is available or the node has not been selected yet;
    // otherwise it refreshes the tabs on every call before returning the component.
    return runtime.tabManagerOrNull?.takeIf { myDescriptor.isCanShowDetails() }?.run {
      return@run component.apply { refreshTabs() }
    }
  }

  open fun handleDoubleClick(event: MouseEvent): Boolean = false

  override fun getServices(project: Project): List<DockerRuntimeServiceViewContributor> {
    // Only parent runtimes have child nodes; every other runtime reports an empty list.
    return if (runtime is DockerParentRuntime) runtime.children.map { it.serviceViewContributor } else emptyList()
  }

  override fun asService(): DockerRuntime = runtime

  override fun getServiceDescriptor(project: Project, service: DockerRuntimeServiceViewContributor): ServiceViewDescriptor =
    service.getViewDescriptor(project)

  private inner class DockerRuntimeDescriptor() : ServiceViewDescriptor {
    // Volatile makes the flag set by onNodeSelected visible to whichever thread later asks for
    // content; nothing resets it to false.
    @Volatile
    private var myShowDetails = false
    override fun onNodeSelected(selectedServices: List<Any>) {
      myShowDetails = true
    }

    fun isCanShowDetails(): Boolean = myShowDetails

    // Ids join the server name, the runtime class and the id or name, so equal names under
    // different servers stay distinct; deploying runtimes fall back to their hash code.
    override fun getId(): String = when (runtime) {
      is DockerServerRuntime -> "${runtime::class.qualifiedName}:" + runtime.presentableName
      is DockerPhysicalRuntime<*> -> "${runtime.context.server.name}:${runtime::class.qualifiedName}:${runtime.id}"
      is DockerRuntimeBase -> "${runtime.context.server.name}:${runtime::class.qualifiedName}:" + runtime.presentableName
      is DockerDeployingRuntime -> runtime.hashCode().toString()
    }

    override fun handleDoubleClick(event: MouseEvent): Boolean = this@DockerRuntimeServiceViewContributor.handleDoubleClick(event)

    override fun getContentComponent(): JComponent? = this@DockerRuntimeServiceViewContributor.getComponent()

    override fun getNavigatable(): Navigatable? = (runtime as? DockerRuntimeBase)?.computeNavigatable()

    override fun getToolbarActions(): ActionGroup = DockerMainServiceViewContributor.DOCKER_ACTION_GROUPS.toolbarActions
    override fun getPopupActions(): ActionGroup = DockerMainServiceViewContributor.DOCKER_ACTION_GROUPS.popupActions

    override fun getCustomPresentation(options: ServiceViewOptions, state: ServiceViewItemState): ItemPresentation = runtime.getNodePresentation(state)
    // Without view options, the node is presented with all four item state flags false.
    override fun getPresentation(): ItemPresentation = runtime.getNodePresentation(ServiceViewItemState(false, false, false, false))
  }

  private val myDescriptor: DockerRuntimeDescriptor = DockerRuntimeDescriptor()
}

private val DockerRuntime.tabManagerOrNull: DockerTabManager?
  get() {
    // A disposed runtime or project yields null before the tab manager is touched, and any
    // exception from its getter is logged as an error and becomes null.
    if (this.isDisposed) return null
    if (this.project.isDisposed) return null
    return runCatching { this.tabManager }.onFailure { Logger.getInstance(DockerRuntime::class.java).error(it) }.getOrNull()
  }

fun DockerRuntime.selectDetailsTab(tabName: String) {
  tabManagerOrNull?.selectTab(tabName)
}
