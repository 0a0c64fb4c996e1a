/*
 * Builds the fixed top-level groups of the Docker tree: containers, images, volumes and networks.
 * Each group is a parent runtime, and it reads its children from the runtimes manager on every
 * getChildren call. The base class keeps a constant status made from the group's display name and
 * icon. It also sorts whatever a subclass's doGetChildren returns. The container and image groups
 * check the tree filter on each call, so a filter change shows up the next time children are read.
 * Because the class is sealed, only the four nested groups extend it.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.docker.view.DockerTreeFilter
import com.intellij.docker.view.details.container.DockerContainersGroupDetailsProvider
import com.intellij.docker.view.details.image.DockerImagesGroupDetailsProvider
import com.intellij.docker.view.details.network.DockerNetworksGroupDetailsProvider
import com.intellij.docker.view.details.volume.DockerVolumesGroupDetailsProvider
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls
import java.util.concurrent.CompletableFuture
import javax.swing.Icon

sealed class DockerGroupRuntime<T : DockerRuntimeBase>(
  context: DockerRuntimeContext,
  private val displayName: String,
  icon: Icon,
  project: Project
) : DockerRuntimeBase(
  context, project), DockerParentRuntime {

  /**
   * Built once per group; the status text is the display name given to the constructor and never
   * changes.
   */
  private val myStatus = DockerStatus.create(icon) { displayName }
  override fun doGetStatus(): DockerStatus {
    return myStatus
  }

  /**
   * Sorting happens here, so each subclass may return its children in any order.
   */
  override fun getChildren(): List<T> = doGetChildren().withNaturalSorting()

  protected abstract fun doGetChildren(): Collection<T>

  /**
   * Holds standalone containers. The display name and icon come from companion functions because
   * the superclass constructor needs them before this instance exists.
   */
  class ContainersGroup(context: DockerRuntimeContext,
                        project: Project) : DockerGroupRuntime<DockerApplicationRuntime>(context,
                                                                                         displayName(),
                                                                                         icon(),
                                                                                         project) {

    companion object {
      @JvmStatic
      @Nls
      fun displayName(): String = DockerBundle.message("DockerGroupRuntime.ContainersGroup.groupName")

      @JvmStatic
      fun icon(): Icon = DockerIcons.ContainersList_3
    }

    override fun doGetChildren(): Collection<DockerApplicationRuntime> {
      // Containers that carry compose data are excluded, so only containers that are not part of a
      // compose project appear in this group; stopped ones are left out while the filter hides them.
      val hideStopped = DockerTreeFilter.getInstance().areStoppedContainersHidden()
      return context.runtimesManager.containers.values.filter { it.composeData == null && !(hideStopped && it.isStopped()) }
    }

    override val detailsProvider: DockerRuntimeDetailsProvider = DockerContainersGroupDetailsProvider(this)

    override val presentableName: String
      get() = displayName()
  }

  /**
   * Holds every image known to the runtimes manager, subject to the untagged filter, and forwards
   * pull requests to the group's image pull tab.
   */
  class ImagesGroup(context: DockerRuntimeContext,
                    project: Project) : DockerGroupRuntime<DockerImageRuntime>(context,
                                                                               displayName(),
                                                                               icon(),
                                                                               project) {
    companion object {
      @JvmStatic
      @Nls
      fun displayName(): String = DockerBundle.message("DockerGroupRuntime.ImagesGroup.groupName")

      @JvmStatic
      fun icon(): Icon = DockerIcons.ImagesList_2
    }

    override fun doGetChildren(): Collection<DockerImageRuntime> {
      // Untagged images (no tag but "<none>:<none>") are left out while the filter hides them.
      val hideUntagged = DockerTreeFilter.getInstance().areUntaggedImagesHidden()
      return context.runtimesManager.images.values.filter { image -> !hideUntagged || image.imageRepoTags.any { it != "<none>:<none>" } }
    }

    override val detailsProvider: DockerRuntimeDetailsProvider = DockerImagesGroupDetailsProvider(this)

    override val presentableName: String
      get() = displayName()

    internal fun pullImage(tag: DockerRepoTag): CompletableFuture<List<DockerResponseItem.AuxDetail>> {
      // Uses the first ImagePullTab among this runtime's tabs. If there is none, it returns an
      // already failed future rather than null, so the caller still gets a future to wait on.
      return tabManager.getTabs().filterIsInstance<DockerImagesGroupDetailsProvider.ImagePullTab>().firstOrNull()?.pullImage(tag)
             ?: CompletableFuture.failedFuture(RuntimeException("Can't find pull image tab"))
    }
  }

  class VolumesGroup(context: DockerRuntimeContext,
                     project: Project) : DockerGroupRuntime<DockerVolumeRuntime>(context,
                                                                                 displayName(),
                                                                                 icon(),
                                                                                 project) {
    companion object {
      @JvmStatic
      fun icon(): Icon = DockerIcons.Volume

      @JvmStatic
      @Nls
      fun displayName(): String = DockerBundle.message("DockerGroupRuntime.VolumesGroup.groupName")
    }

    override fun doGetChildren(): Collection<DockerVolumeRuntime> {
      // Volumes are listed without any filtering.
      return context.runtimesManager.volumes.values
    }

    override val presentableName: String
      get() = displayName()

    override val detailsProvider: DockerRuntimeDetailsProvider = DockerVolumesGroupDetailsProvider(this)
  }

  class NetworksGroup(context: DockerRuntimeContext,
                      project: Project) : DockerGroupRuntime<DockerNetworkRuntime>(context,
                                                                                   displayName(),
                                                                                   icon(),
                                                                                   project) {
    companion object {
      @JvmStatic
      fun icon(): Icon = DockerIcons.Network

      @JvmStatic
      @Nls
      fun displayName(): String = DockerBundle.message("DockerGroupRuntime.NetworksGroup.groupName")
    }

    override fun doGetChildren(): Collection<DockerNetworkRuntime> {
      // Networks with the compose project label are left out. A network whose labels map is null
      // counts as unlabeled and is kept.
      return context.runtimesManager.networks.values.filter { it.network.labels?.get("com.docker.compose.project") == null }
    }

    override val presentableName: String
      get() = displayName()

    override val detailsProvider: DockerRuntimeDetailsProvider = DockerNetworksGroupDetailsProvider(this)
  }
}
