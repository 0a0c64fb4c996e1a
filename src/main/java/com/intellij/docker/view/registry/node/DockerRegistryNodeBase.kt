/*
 * Models the entries of a Docker registry tree in the service view. Each node has a label, the
 * configuration of the registry it belongs to and a descriptor that renders it, and nodes sort by
 * label. Failed and Loading stand for states rather than content: Failed shows an error icon with
 * the exception text, and Loading shows grey italic text with a spinner. Subclasses load children
 * through tryGetNodesWithProgress, which runs the loader under a cancellable background progress
 * and turns any exception into a single Failed node.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.view.registry.DockerRegistryServiceViewDescriptor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

@ApiStatus.Experimental
abstract class DockerRegistryNodeBase : Comparable<DockerRegistryNodeBase> {
  abstract val label: String

  abstract val configuration: DockerRegistryConfiguration

  abstract fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor

  /**
   * Plain String ordering, so it is case-sensitive: "Zeta" sorts before "alpha".
   */
  override fun compareTo(other: DockerRegistryNodeBase): Int {
    return label.compareTo(other.label)
  }

  class Failed(
    private val ex: Throwable,
    override val configuration: DockerRegistryConfiguration,
  ) : DockerRegistryNodeBase() {

    override val label = DockerBundle.message("DockerRegistryServiceViewContributor.error.node.label")

    override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
      val presentation = PresentationData(label, null, AllIcons.Ide.FatalError, null)

      // If the exception has no message, the Throwable itself is passed, so its toString text
      // fills the status.
      val jbPanel = JBPanelWithEmptyText().withEmptyText(DockerBundle.message("DockerRegistryServiceViewContributor.registryNode.statusText", ex.message ?: ex))

      return object : DockerRegistryServiceViewDescriptor() {
        override fun getContentComponent(): JBPanelWithEmptyText {
          return jbPanel
        }

        override fun getPresentation(): PresentationData {
          return presentation
        }
      }
    }
  }

  class Loading(override val configuration: DockerRegistryConfiguration) : DockerRegistryNodeBase() {

    override val label = DockerBundle.message("DockerRegistryNode.loading.label")

    override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
      val presentation = PresentationData().apply {
        addText(label, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
        setIcon(AnimatedIcon.Default.INSTANCE)
      }
      // The presentation is built once per call, and this descriptor returns that same object
      // every time.
      return ServiceViewDescriptor { presentation }
    }
  }

  companion object {
    private val logger = logger<DockerRegistryNodeBase>()
    @JvmStatic
    protected suspend fun <T : DockerRegistryNodeBase> tryGetNodesWithProgress(
      registry: DockerRegistryConfiguration,
      context: CoroutineContext,
      project: Project,
      title: @NlsContexts.ProgressText String,
      block: suspend () -> List<T>
    ): List<DockerRegistryNodeBase> {
      try {
        // The background progress and the block run in the given context, and the block's list is
        // returned unchanged.
        return withContext(context) {
          withBackgroundProgress(project = project, title = title, cancellable = true) {
            withRawProgressReporter {
              block()
            }
          }
        }
      }
      // a cancelled load yields no nodes
      catch (e: CancellationException) {
        return emptyList()
      }
      catch (ex: Exception) {
        logger.warn(ex)
        // A one-element list, so the tree shows the error under this registry instead of children.
        return listOf(Failed(ex, registry))
      }
    }
  }
}
