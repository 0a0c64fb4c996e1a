/*
 * Builds the dashboard details tab for one Docker image: a header segment with the main tag, the
 * short id, the creation age, the size, the platform and action buttons, followed by list segments
 * for the image's tags and for the containers created from it. The two sorted models are shared
 * state: createScaffold binds segments to them, and refreshTab refills them from the runtime's
 * current tags and from every known container whose imageId matches. Tag changes go through
 * onAddTagAction, which opens a "docker tag" command-line dialog and tags the image on OK, and
 * onRemoveTagAction, which runs rmi through the CLI facade.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.DockerIcons
import com.intellij.docker.action.images.CreateContainerAction
import com.intellij.docker.action.images.DockerShowImageLayersAction
import com.intellij.docker.action.images.PushImageAction
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.docker.ui.utils.refreshIfNeeded
import com.intellij.docker.utils.MutablePair
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.launchNewOrSelectExistingTab
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.SortedListModel

class DockerImageDashboardTab internal constructor(
  tabManager: DockerTabManager,
  runtime: DockerImageRuntime,
) : DockerAbstractDashboardTab<DockerImageRuntime>(tabManager, runtime) {
  /**
   * Internal so that code outside this class can share the list the tag segment renders;
   * refreshTab keeps it in step with runtime.imageRepoTags.
   */
  internal val myTagsModel = SortedListModel<String>(DockerImageDashboardTabMyTagsModelClosure)
  private val myContainersModel = SortedListModel<DockerContainerRuntime>(DockerImageDashboardTabSpecialInlinedCompareByDescendingClosure())

  override fun createScaffold(): Scaffold {
    return Scaffold {
      segment {
        textFragment {
          icon = DockerIcons.SingleImage
          append(runtime.mainTag(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          append("   ", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          append(runtime.id.shortenDockerId(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
          // A null result means the image reports no creation time, so the age and its separator
          // are left out entirely.
          val date = imageCreatedAgo()
          if (date != null) {
            append("   ", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            // The reproducible-build label is matched by string equality with the constant and is
            // rendered as a clickable link instead of grey text.
            if (date == REPRODUCIBLE_IMAGE_LABEL) {
              append(date, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, Runnable {
                BrowserUtil.browse("https://buildpacks.io/docs/features/reproducibility/")
              })
            }
            else {
              append(date, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
          }
          val size = imageDisplaySize()
          if (size != null) {
            append("   ", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            append(size, SimpleTextAttributes.GRAYED_ATTRIBUTES)
          }
          toolTipText = runtime.id
        }
        // The platform fragment appears only when both os and arch are known, for example as
        // "linux/amd64".
        if (runtime.agentApplication.os != null && runtime.agentApplication.arch != null) {
          textFragment {
            append(runtime.agentApplication.os + "/" + runtime.agentApplication.arch, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
          }
        }

        button(AllIcons.General.Add, DockerBundle.message("DockerImageDashboardTab.action.create.container"), CreateContainerAction())
        button(AllIcons.Debugger.ShowCurrentFrame,
               DockerBundle.message("action.Docker.RemoteServers.ShowImageLayers.text"),
               DockerShowImageLayersAction())
        button(DockerIcons.PushImage, DockerBundle.message("DockerImageDashboardTab.action.push.image"),
               PushImageAction())
        additionalAction("Docker.RemoteServers.CopyImageId")
        additionalAction("Docker.RemoteServers.InspectContainerOrImage")
        // Opens a labels tab for this runtime, or selects one that already exists, listing the
        // image's labels.
        additionalAction(DockerBundle.message("DockerImageDashboardTab.action.show.labels"), AllIcons.Actions.Annotate) {
          tabManager.launchNewOrSelectExistingTab { manager ->
            DockerRuntimeLabelsTab(manager, runtime, true) { _rt -> _rt.image.labels }
          }
        }
      }
      segment(myTagsModel, DockerImageDashboardTabCreateScaffoldClosure1x2(this@DockerImageDashboardTab))
      segment(myContainersModel, DockerImageDashboardTabCreateScaffoldClosure1x3)
    }

  }

  internal fun onAddTagAction() {
    val tags = runtime.imageRepoTags.filter { it: String -> it != "<none>:<none>" }
    val previousTags = tags.firstOrNull()
    // The repository starts empty and the tag is taken from the text after the last colon of the
    // first real tag, so "app:1.2" gives "1.2"; with no real tags it is "latest".
    val initialTag = MutablePair("", previousTags?.substringAfterLast(":") ?: "latest")
    val tagValidator = DockerImageDashboardTabOnAddTagActionResultClosure(tags, this)
    val result = FragmentedDialog.Commandline(
      null,
      DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.title")!!,
      "docker tag".asNlsSafe(),
      initialTag,
      okButtonText = DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.button"),
      setup = tagValidator
    ).showAndGet()
    // Null means the dialog was cancelled; otherwise first is the repository and second is the tag
    // applied to this image's id.
    if (result != null) {
      runtime.context.agent.dockerClient.tagImageCmd(runtime.image.id, result.first, result.second).exec()
    }
  }

  internal fun onRemoveTagAction(repoTag: String) {
    val cliFacade = runtime.context.agent.cliFacade
    // The argument is a repository:tag reference, so the tag is removed rather than being looked
    // up by image id.
    cliFacade.docker().rmi(repoTag)
  }

  override fun refreshTab(selected: Boolean) {
    val context = runtime.context
    // Every container known to the runtimes manager is scanned, and only those built from this
    // image's id are kept.
    val containers: Set<DockerContainerRuntime> = context.runtimesManager.containers.values
      .filter { it.imageId == runtime.id }
      .toSet()
    // Both models are updated before the base class refresh runs.
    myContainersModel.refreshIfNeeded(containers)
    myTagsModel.refreshIfNeeded(runtime.imageRepoTags)
    super.refreshTab(selected)
  }

  /**
   * Picks the shortest tag, keeping the first on ties, so ["repo/app:latest", "app:1"] gives
   * "app:1"; an empty list gives "", which keeps the !! from failing.
   */
  internal fun DockerImageRuntime.mainTag(): String =
    imageRepoTags.let { if (it.isEmpty()) "" else it.minByOrNull { tag: String -> tag.length }!!.asNlsSafe() }.nlsSafe()

  /**
   * Creation time is in epoch seconds; an image created 100 seconds ago is formatted from 100.
   */
  internal fun imageCreatedAgo(): String? {
    val secondsSinceTimeStart: Long? = runtime.agentApplication.image.created
    return secondsSinceTimeStart?.let {
      if (isReproducibleImage(it)) REPRODUCIBLE_IMAGE_LABEL
      else DockerUtil.formatDuration(System.currentTimeMillis() / 1000 - it)!!
    }
  }

  /**
   * Without a virtual size the header omits the size field.
   */
  internal fun imageDisplaySize(): String? {
    val virtualSize: Long? = runtime.agentApplication.image.virtualSize
    return virtualSize?.let { DockerProgressDetailsFormat.humanSizeBytes(it) }
  }

  companion object {
    // Images from reproducible builds carry a fixed creation timestamp instead of the real one.
    private fun isReproducibleImage(secondsSinceTimeStart: Long): Boolean = secondsSinceTimeStart == 0L || secondsSinceTimeStart == 315532801L
    private const val REPRODUCIBLE_IMAGE_LABEL = "omitted date"

    internal fun DockerContainerRuntime.displayName(): String? {
      // Removes one leading "/" from the container name, so "/web" becomes "web"; null when no
      // name is known.
      return agentApplication.containerName?.removePrefix("/")
    }

    internal fun DockerContainerRuntime.displayId(): String = agentApplication.containerId.shortenDockerId().nlsSafe()
  }
}
