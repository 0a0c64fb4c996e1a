/*
 * Acts as a registry root node in the services view, listing the registry's namespace nodes
 * through a lazily built context made from the supplied registry factory. getServices returns a
 * Failed node after a stored error, or a Loading node while namespaces are still loading and
 * starts a background load that resets the view when done. Otherwise it fetches the nodes
 * synchronously. refresh clears the error and closes and drops the context so the next access
 * rebuilds it. disconnect cancels the child scope, whose completion handler closes any built
 * context.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.view.registry.DockerRegistryServiceViewDescriptor
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.view.registry.DockerRegistryServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.util.concurrency.SynchronizedClearableLazy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class DockerRegistryRoot(
  override val configuration: DockerRegistryConfiguration,
  registry: (HttpRequestExecutor) -> DockerRegistry,
) : DockerRegistryNodeBase(), ServiceViewProvidingContributor<DockerRegistryNodeBase, DockerRegistryRoot>, ServiceViewLazyContributor {
  /**
   * Background loads and synchronous fetches run here, so cancelling it through disconnect stops
   * them and triggers the close handler set up in init.
   */
  internal val myScope: CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(parallel = true)

  /**
   * The context is built only on first access to value, and drop() lets refresh force a fresh one.
   */
  private val myContext = SynchronizedClearableLazy(DockerRegistryRootMyContextClosure(registry, this))

  /**
   * Volatile because coroutines in myScope write it while getServices reads it from the caller's
   * thread.
   */
  @Volatile
  private var myExecutionException: Throwable? = null

  init {
    myScope.coroutineContext.job.invokeOnCompletion {
      // valueIfInitialized avoids building a context just to close it.
      myContext.valueIfInitialized?.close()
    }
  }

  override val label: String
    get() = configuration.name

  suspend fun checkCredentials(userData: DockerRegistry.Userdata) {
    myContext.value.registry.checkCredentials(userData)
  }

  override fun compareTo(other: DockerRegistryNodeBase): Int {
    // Orders by label alone, so two roots with the same name compare as 0 even when equals says
    // they differ.
    return label.compareTo(other.label)
  }

  suspend fun getNamespaceNodes(): List<DockerNamespaceNode> = myContext.value.namespaceNodesHolder.getNamespaceNodes()

  fun refresh() {
    myExecutionException = null
    // Close comes before drop because drop discards the only reference to the old context.
    myContext.valueIfInitialized?.close()
    myContext.drop()
    refreshView()
  }

  fun disconnect() {
    myScope.cancel()
  }

  override fun getServices(project: Project): List<DockerRegistryNodeBase> {
    myExecutionException?.let {
      return listOf(Failed(it, configuration))
    }
    // Reading value here rebuilds the context if refresh dropped it.
    if (myContext.value.namespaceNodesHolder.isLoading()) {
      myScope.launch {
        try {
          withBackgroundProgress(project, DockerBundle.message("progress.title.loading.namespaces.for", label), true) {
            withRawProgressReporter {
              // it's a background action
              // so we need to make sure that exceptions don't leak outside
              runCatching {
                getNamespaceNodes()
              }.exceptionOrNull()?.let { throwable ->
                if (throwable !is CancellationException) {
                  myExecutionException = throwable
                }
              }
              // The view is reset whatever the outcome, so the Loading placeholder is replaced by
              // either the nodes or a Failed node.
              refreshView()
            }
          }
        }
        catch (cancellationException: CancellationException) {
          // Cancellation of the whole progress, such as by the user, is stored, so later calls
          // show Failed until refresh clears it.
          myExecutionException = cancellationException
          refreshView()
        }
      }
      return listOf(Loading(configuration))
    }
    // Loading is done, so this blocks the caller, and running in myScope's context lets disconnect
    // cancel the wait.
    return runBlockingCancellable {
      withContext(myScope.coroutineContext) {
        getNamespaceNodes()
      }
    }
  }

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    val registry = asService().configuration
    val presentation = PresentationData(label, registry.address, DockerIcons.Docker_toolwin, null)
    val removeRegistry = Runnable {
      DockerRegistryManager.getInstance().removeRegistry(registry)
    }

    return object : DockerRegistryServiceViewDescriptor() {
      override fun getRemover(): Runnable {
        return removeRegistry
      }

      override fun getPresentation(): PresentationData {
        return presentation
      }
    }
  }

  override fun getServiceDescriptor(project: Project, service: DockerRegistryNodeBase): ServiceViewDescriptor {
    return service.getNodeViewDescriptor(project)
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return SimpleServiceViewDescriptor("Registry", null)
  }

  override fun asService(): DockerRegistryRoot {
    return this
  }

  /**
   * Label comes from configuration.name, and hashCode combines the same two values, keeping equal
   * roots with equal hashes.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is DockerRegistryRoot) {
      return false
    }
    if (configuration != other.configuration) {
      return false
    }
    if (label != other.label) {
      return false
    }

    return true
  }

  override fun hashCode(): Int {
    var result = configuration.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }

  private fun refreshView() {
    // syncPublisher delivers the reset event to listeners on the calling thread.
    ApplicationManager.getApplication()
      .messageBus
      .syncPublisher(ServiceEventListener.TOPIC)
      .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerRegistryServiceViewContributor::class.java))
  }
}
