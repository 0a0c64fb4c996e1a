/*
 * Pulls a registry tag into a Docker connection, started from the Services view. update shows the
 * action only for tag nodes. actionPerformed picks a connection, attaches a fresh terminal to the
 * node's log panel and launches the pull operation in the plug-in's application-wide coroutine
 * scope, so the work outlives the action event. actionPerformed1Task does the pull itself: it
 * waits for the runtime, builds the image reference, wraps the registry credentials and streams
 * the daemon's progress into the same pipe. Any failure in the launched operation is printed to
 * that terminal and also raised as an error notification.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.action.images.notifyDockerError
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.DockerAuthConfig
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.registry.model.DOCKERHUB_ADDRESS
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.ui.utils.DockerRedirectToTerminal
import com.intellij.docker.ui.utils.createTerminal
import com.intellij.docker.ui.utils.showSelectDockerServerDialog
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.view.registry.node.DockerRegistryTagNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.text.nullize
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch

/**
 * Pulls the tag selected in the registries' Services view into a Docker connection; the pull's output shows in the tag's
 * log panel.
 */
class DockerRegistryPullAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // Shown on tags; there is nothing to pull into until a Docker connection is configured.
    e.presentation.isVisible = ServiceViewActionUtils.getTarget(e, DockerRegistryTagNode::class.java) != null
    // Enabled depends on visible, so a selection that is not a tag is both hidden and disabled,
    // whatever connections exist.
    e.presentation.isEnabled = e.presentation.isVisible && DockerUtils.getDockerServers().isNotEmpty()
  }

  /**
   * BGT makes the platform call update off the UI thread, which suits the node lookup and server
   * list read done there.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Without a project or a selected tag node the action silently does nothing.
    val node = ServiceViewActionUtils.getTarget(e, DockerRegistryTagNode::class.java) ?: return
    // With one connection no dialog is shown; with several the user picks one, and cancelling ends the action.
    val servers = DockerUtils.getDockerServers()
    // singleOrNull also yields null for an empty list, so with no connections the dialog is still
    // shown, just with nothing to choose.
    val server = servers.singleOrNull()
                 ?: showSelectDockerServerDialog(project, servers,
                                                 DockerBundle.message("DockerRegistryServiceViewContributor.dialog.title"),
                                                 DockerBundle.message("DockerRegistryServiceViewContributor.dialog.label"),
                                                 DockerBundle.message("DockerRegistryServiceViewContributor.dialog.ok"))
                 ?: return
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server)

    val repository = node.tag.repository
    val addresses = repository.namespace.registry.addresses
    // Docker Hub's images are named without the registry's host.
    val registry = addresses.registryAddress.address.takeUnless { it == DOCKERHUB_ADDRESS }
    // The terminal is set as the panel's logging handler before the operation is launched, so
    // output printed from the first step of the pull has somewhere to go.
    val pipe = DockerTerminalPipe.WithTty().setShowCursor(false)
    node.panel.setLoggingHandler(pipe.createTerminal(node.label, project))
    val operation = DockerRegistryPullOperation(pipe, project, DockerBundle.message("DockerTargetPullImageStep.description"), connection,
                                                addresses, node.configuration, registry, repository.namespace.name, repository,
                                                node.tag.name, this)
    // launch returns at once; actionPerformed finishes while the pull continues in the background.
    DockerMainCoroutineScopeHolder.getInstance().launch {
      try {
        operation()
      }
      catch (t: Throwable) {
        // A throwable without a message falls back to its toString, so the terminal never gets an
        // empty error line.
        pipe.printlnError(t.message ?: t.toString())
        notifyDockerError(t, project)
      }
    }
  }

  /**
   * Pulls `registry/namespace/repository:tag` through the connection, once it is made, with the registry configuration's
   * credentials for the registry's host, and copies the pull's progress to the pipe.
   */
  internal suspend fun actionPerformed1Task(
    connection: CompletableFuture<DockerServerRuntime>,
    addresses: DockerRegistry.Addresses,
    configuration: DockerRegistryConfiguration,
    pipe: DockerTerminalPipe.WithTty,
    registry: String?,
    namespace: String,
    repository: DockerRegistry.Repository,
    tag: String,
  ) {
    // await suspends until the connection future completes and rethrows its failure, so nothing is
    // printed or pulled without a runtime.
    val runtime = connection.await()
    // Parts are joined with slashes, and null or blank ones are dropped: registry null, namespace
    // "team", repository "app", tag "v2" gives "team/app:v2"; an empty namespace gives "app:v2";
    // registry "host:5000" gives "host:5000/team/app:v2".
    val repoTag = DockerRepoTag.fromString(listOfNotNull(registry, namespace.nullize(), repository.name).joinToString("/") + ":" + tag)
    pipe.printlnSystem("docker pull ${repoTag.fullyQualifiedReference}")
    val auth = configuration.authConfig
    // Everything comes from the tag's own agent config except the auth config, which is replaced
    // by the wrapper below.
    val repoConfig = object : DockerAgentRepositoryConfig by repoTag.toAgentRepositoryConfig() {
      override fun getAuthConfig(): DockerAuthConfig = object : DockerAuthConfig by auth {
        // The registry's address is used here even for Docker Hub, where the image name itself
        // left the host out.
        override fun getServerAddress(): String = addresses.registryAddress.address
      }
    }
    // The pull's progress is copied into the tty sink, and the coroutine stays suspended until the
    // redirect's future completes.
    DockerRedirectToTerminal(pipe.asTtySink()).redirectToTerminalLater(runtime.agent.asyncPullImage(repoConfig)).await()
  }
}
