/*
 * Offers an editor intention that pulls a Docker image referenced at the caret. isAvailable picks
 * the first registered helper that recognises the element and stores it in a volatile field, which
 * invoke later reads to extract the repository tag. invoke then chooses a Docker server and runs a
 * cancellable background task that connects to it, selects the images group on the EDT and starts
 * the pull. If there are no servers, it shows a balloon linking to settings. Failures from the
 * pull chain are shown as an error balloon in the editor.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.select
import com.intellij.docker.ui.utils.show
import com.intellij.docker.ui.utils.showSelectDockerServerDialog
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.utils.thenComposeAsyncOnEdt
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vcs.changes.issueLinks.LinkMouseListenerBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.HintHint
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent

internal class DockerPullIntention : PsiElementBaseIntentionAction(), HighPriorityAction, Iconable {

  /**
   * Written by isAvailable and read by invoke, which may run on different threads, so it is
   * volatile. It holds whatever the latest availability check found, possibly null.
   */
  @Volatile
  private var myCachedHelper: DockerPullIntentionHelper? = null

  override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean {
    // Cache the first applicable helper so that invoke() can reuse it.
    myCachedHelper = DockerPullIntentionHelper.getEP().extensionList.firstOrNull { it.isAvailable(project, editor, element) }
    return myCachedHelper != null
  }

  override fun getText(): String = DockerBundle.message("DockerPullIntention.text")

  /**
   * No preview is shown because invoke does not edit the file.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

  override fun startInWriteAction(): Boolean = false

  override fun invoke(project: Project, editor: Editor, element: PsiElement) {
    // If no helper is cached or it yields no tag, there is nothing to pull and the intention does
    // nothing.
    val dockerRepoTag: DockerRepoTag = myCachedHelper?.getDockerRepoTag(project, editor, element) ?: return
    val servers = DockerUtils.getDockerServers()
    if (servers.isEmpty()) {
      val errorComponent = HintUtil.createLabel("", null, HintUtil.getErrorColor(), HintHint())
      // The balloon is built before the label text is set because the link's Runnable needs the
      // balloon to hide it before opening settings.
      val balloon = createErrorBalloon(errorComponent)
      errorComponent.setText(SimpleColoredComponent {
        it.append(DockerBundle.message("DockerPullIntention.missing.docker.configuration.error"))
        it.append(" ")
        it.append(
          DockerBundle.message("action.Docker.AddDockerConnection.description"),
          SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES,
          Runnable {
            balloon.hide()
            ShowSettingsUtil.getInstance().showSettingsDialog(project, DockerBundle.message("configurable.DockerToolsConfigurable.display.name"))
          }
        )
      })
      balloon.show(editor)
      return
    }

    val server =
      servers.singleOrNull()
      ?: showSelectDockerServerDialog(
        project,
        servers,
        DockerBundle.message("DockerRegistryServiceViewContributor.dialog.title"),
        DockerBundle.message("DockerRegistryServiceViewContributor.dialog.label"),
        DockerBundle.message("DockerRegistryServiceViewContributor.dialog.ok")
      )
      ?: return

    val title = DockerBundle.message("DockerTargetPullImageStep.description")
    ProgressManager.getInstance().run(object : Task.Backgroundable(null, title, true) {
      override fun run(indicator: ProgressIndicator) {
        DockerServerRuntimesManager.getInstance(project)
          .getOrCreateConnection(server)
          .thenComposeAsyncOnEdt { runtime ->
            val runtimes = runtime.context.runtimesManager
            val imageRuntimes = runtimes.runtimeGroups.firstOrNull { it is DockerGroupRuntime.ImagesGroup } as DockerGroupRuntime.ImagesGroup?
            if (imageRuntimes != null) {
              imageRuntimes.select()
              // The stage from pullImage becomes the composed result, so its failure also reaches
              // exceptionally below.
              imageRuntimes.pullImage(dockerRepoTag)
            }
            else {
              // A failed stage routes the missing images group into the same error balloon path.
              CompletableFuture.failedStage(RuntimeException("Can't find images group"))
            }
          }
          .exceptionally {
          val message = it.message
          // An exception without a message is swallowed and shows no balloon.
          if (message != null) {
            runInEdt {
              createErrorBalloon(HintUtil.createErrorLabel(message.asNlsSafe())).show(editor)
            }
          }
          // Mapping failures to null means join does not throw for them. It blocks the background
          // thread until the pull ends, so the task lasts as long as the pull.
          null
        }.join()
      }
    })
  }

  override fun getIcon(flags: Int) = DockerIcons.PullImage

  private fun createErrorBalloon(label: JComponent): Balloon {
    // Adds 2 px above and below and 7 px left and right, so the text does not touch the balloon
    // edge.
    label.border = JBUI.Borders.empty(2, 7)
    return JBPopupFactory.getInstance()
      .createBalloonBuilder(label)
      .setFillColor(HintUtil.getErrorColor())
      .createBalloon()
  }

  private fun SimpleColoredComponent(block: (SimpleColoredComponent) -> Unit): SimpleColoredComponent {
    val component = SimpleColoredComponent()
    block(component)
    // This is installed after block so that fragments appended there with a Runnable tag run it
    // when clicked.
    LinkMouseListenerBase.installSingleTagOn(component)
    return component
  }

  override fun getFamilyName(): String = DockerBundle.message("DockerPullIntention.text")
}
