/*
 * Sealed base for Docker runtimes shown in the services view, giving each one a node presentation,
 * a UUID-based identity and a tab manager for its details view. Tab managers live in an identity
 * map stored as project user data. A deployed runtime whose deploying runtime is still alive
 * shares that runtime's manager instead of getting its own. dispose drops the runtime's map
 * entries, and afterwards tabManager throws. The file also adds a deploy shortcut for server
 * runtimes and a helper that fills a tab manager from a details provider.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerStatus
import com.intellij.docker.runtimes.deploy.DockerDeployerCallback
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import java.util.IdentityHashMap
import java.util.UUID

sealed class DockerRuntime(val project: Project) : CheckedDisposable, Presentable {
  internal open val serviceViewContributor: DockerRuntimeServiceViewContributor by lazy { DockerRuntimeServiceViewContributor(this) }
  @Volatile
  private var myIsDisposed = false
  private val myUuid = UUID.randomUUID()

  abstract val status: DockerStatus

  // Java callers (InspectDockerAction) name the getter by the internal name the original module gave it
  @get:JvmName("getTabManager\$intellij_clouds_docker")
  internal val tabManager: DockerTabManager
    get() {
      // Checked before the lock, so a disposed runtime never creates or revives a map entry.
      if (myIsDisposed) throw IllegalStateException("$this is already disposed")
      // The lock is the companion's key object, shared by every runtime in every project, so it
      // serializes all access to the manager maps.
      synchronized(TAB_MANAGER_KEY) {
        val deployingRuntime = (this as? DockerDeployedRuntime)?.deployingRuntime?.takeIf { !it.isDisposed }
        val managers = (project.getUserData(TAB_MANAGER_KEY) ?: IdentityHashMap<DockerRuntime, DockerTabManager>()).also {
          project.putUserData(TAB_MANAGER_KEY, it)
        }
        // a deployed runtime with its own details provider reuses the tab manager of its deploying runtime
        val existing = if (deployingRuntime != null && deployingRuntime.detailsProvider !== detailsProvider) managers[deployingRuntime] else null
        // When the deploying runtime already has a manager, this runtime gets its own entry
        // holding that manager, set to this runtime's help topic and with its tabs added. It is
        // not registered with Disposer here, because the deploying runtime owns it.
        return if (existing != null) managers.computeIfAbsent(this) {
          val provider = it.detailsProvider
          existing.withHelpTopicId(provider.tabsHelpId).also(provider::addTabsTo)
        }
        else {
          (deployingRuntime ?: this).let { key ->
            managers.computeIfAbsent(key) {
              val provider = it.detailsProvider
              DockerTabManager(project).withHelpTopicId(provider.tabsHelpId).also { manager ->
                provider.addTabsTo(manager)
                // The manager is disposed together with its key runtime, which is the deploying
                // runtime when one is alive.
                Disposer.register(key, manager)
              }
            }
          }
        }
      }
    }

  internal abstract val detailsProvider: DockerRuntimeDetailsProvider
  abstract val presentableName: @NlsSafe String

  override fun getNodePresentation(state: ServiceViewItemState) = PresentationData().also {
    it.setIcon(status.icon)
    it.presentableText = presentableName
    it.tooltip = status.text.get()
    status.description?.let { desc ->
      it.locationString = desc.get()
    }
  }


  override fun dispose() {
    myIsDisposed = true
    val managers = project.getUserData(TAB_MANAGER_KEY)
    // Picks the same key the getter used: the live deploying runtime, or else this runtime.
    val manager = managers?.remove((this as? DockerDeployedRuntime)?.deployingRuntime?.takeIf { !it.isDisposed } ?: this)
    // Also removes every other entry pointing to the same manager instance, such as entries added
    // by deployed runtimes that share it.
    manager?.let { managers?.entries?.removeIf { (_, m) -> m === manager } }
  }

  override fun isDisposed() = myIsDisposed
  /**
   * Each instance gets a fresh random UUID, so two distinct runtime objects are never equal, even
   * for the same Docker object.
   */
  override fun equals(other: Any?) = other is DockerRuntime && myUuid == other.myUuid
  override fun hashCode() = myUuid.hashCode()
  companion object {
    private val TAB_MANAGER_KEY: Key<IdentityHashMap<DockerRuntime, DockerTabManager>> = Key.create("docker tab managers")
  }
}

/**
 * Hands the task to the context's runtimes manager. The default callback ignores its argument.
 */
fun <T : DockerRuntimeBase> DockerServerRuntime.deploy(task: DeploymentTask<DockerDeploymentConfiguration>,
                                                       callback: DockerDeployerCallback<T> = DockerDeployerCallback {}) {
  context.runtimesManager.deploy(task, callback)
}

/**
 * Adds the provider's tabs to the manager in the order the provider returns them.
 */
internal fun DockerRuntimeDetailsProvider.addTabsTo(manager: DockerTabManager) {
  provideTabsForTabManager(manager).forEach(manager::addTab)
}
