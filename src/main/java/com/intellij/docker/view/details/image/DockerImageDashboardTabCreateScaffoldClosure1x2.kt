/*
 * Builds the tags segment of an image's dashboard: a grayed heading with an add action, then one
 * cell per repo tag. Each cell shows the tag with the single-image icon and labels the first tag
 * in tab.myTagsModel as main. It also offers a push action, and a remove action only while more
 * than one tag remains. The tab supplies the tags model, runtime and project that these cells read
 * each time they render.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRepositoryModel
import com.intellij.docker.registry.showPushImageDialog
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.view.details.addStandardRemoveAction
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.ui.SimpleTextAttributes

internal class DockerImageDashboardTabCreateScaffoldClosure1x2(
  private val tab: DockerImageDashboardTab
) : (Scaffold.SegmentWithElements<String>) -> Unit {
  override fun invoke(segment: Scaffold.SegmentWithElements<String>) {
    segment.textFragment {
      append(DockerBundle.message("DockerImageDashboardTab.segment.tags"),
             SimpleTextAttributes.GRAYED_ATTRIBUTES)

      appendStandardAddAction(DockerImageDashboardTabCreateScaffoldClosure1x2x1x1(tab))
    }
    segment.cellRenderer = { repoTag ->
      icon = DockerIcons.SingleImage

      append(repoTag!!.asNlsSafe())
      if (tab.myTagsModel.size != 0 && repoTag == tab.myTagsModel.get(0)) {
        append(" ")
        append(DockerBundle.message("DockerImageDashboardTab.tag.main"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }

      action(
        DockerIcons.PushImage,
        DockerBundle.message("DockerImageDashboardTab.action.push.image")
      ) {
        // A null result from the dialog skips the push and the refresh.
        showPushImageDialog(repoTag, tab.runtime.project)?.let { model: DockerRepositoryModel ->
          tab.runtime.push(tab.project, model)
            .thenRun {
              // Refresh the target registry once the push has finished
              model.registry?.let {
                // With no registry on the model, the push still runs but nothing is refreshed.
                DockerRegistryProvider.getProvider(it).refresh(it)
              }
            }
        }
      }

      // The only remaining tag cannot be removed
      if (tab.myTagsModel.size > 1)
        addStandardRemoveAction { tab.onRemoveTagAction(repoTag) }
    }
  }
}
