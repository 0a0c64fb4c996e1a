/*
 * Commits a Docker container to a new image from an IDE action. The container's platform is read
 * from its inspect JSON and cached per runtime. Then, on the EDT, it either asks to stop a running
 * Windows container first or opens the commit dialog directly. The dialog parses "name[:tag]" into
 * an ImageName and checks it against the regexes and existing image names. On OK, a background
 * task runs the commit command with that repository and tag.
 */
package com.intellij.docker.action.containers

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.core.CoreBundle
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.UIBundle
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize
import com.intellij.util.ui.UIUtil
import org.jetbrains.ide.PooledThreadExecutor
import java.util.concurrent.CompletableFuture

class CommitContainerAction : ContainerActionBase() {

  /**
   * Platform lookup result, valid only for the runtime held in myPlatformRuntime; checked with
   * isInitialized before first use.
   */
  private lateinit var myContainerPlatformPromise : CompletableFuture<String>
  /**
   * Runtime the cached promise was built for, compared by identity to decide whether the lookup
   * must be redone.
   */
  private var myPlatformRuntime: DockerApplicationRuntime? = null

  override fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    // The platform lookup is cached for the last runtime; it is redone for a different runtime
    // or after a failed lookup.
    if (!this::myContainerPlatformPromise.isInitialized || myPlatformRuntime !== runtime ||
        myContainerPlatformPromise.isCompletedExceptionally) {
      myPlatformRuntime = runtime
      // JSON parsing runs on a pooled thread; a missing or non-string "Platform" makes the cast
      // throw, so the promise completes exceptionally and the next invocation retries.
      myContainerPlatformPromise = runtime.inspectJson().thenApplyAsync(
        { str ->
          val mapper = ObjectMapper().registerKotlinModule()
          val docker = mapper.readValue<Map<String, Any>>(str)
          docker["Platform"] as String
        },
        PooledThreadExecutor.INSTANCE)
    }
    // Dialogs must be shown on the EDT, so the platform result is consumed there.
    myContainerPlatformPromise.thenApplyAsyncOnEdt { containerPlatform ->
      // A running Windows container has to be stopped before it can be committed
      if (SystemInfo.isWindows && runtime.isRunning() && containerPlatform == "windows") {
        val cancel = CoreBundle.message("button.cancel")
        val stopContainer = DockerBundle.message("CommitContainerAction.windows.running.container.stop.button")
        val messgae = DockerBundle.message("CommitContainerAction.windows.running.container.error")
        val result = MessageDialogBuilder.Message(UIBundle.message("error.dialog.title"), messgae)
          .buttons(stopContainer, cancel)
          .defaultButton(stopContainer)
          .icon(UIUtil.getErrorIcon())
          .focusedButton(stopContainer)
          .show(e.project)
        // Any answer other than the stop button leaves the container untouched and opens no commit
        // dialog.
        if (result == stopContainer) {
          // The commit dialog opens only after the stop finishes; the stop result itself is
          // ignored.
          runtime.stopContainerAsync().thenApplyAsyncOnEdt { stopped ->
            showCommitDialog(runtime, e.project)
          }
        }
      }
      else {
        showCommitDialog(runtime, e.project);
      }
    }
  }

  /**
   * Fields are mutable so the dialog's apply callback can write the parsed input into them.
   */
  private data class ImageName(var name: String = "",
                               var tag: String? = null) {
    /**
     * A null tag falls back to latest, e.g. name "app" with tag null gives "app:latest", with tag
     * "v1" gives "app:v1".
     */
    fun getFullName(): String {
      return name + (if (tag != null) ":$tag" else ":latest")
    }
  }

  companion object {
    /**
     * Slash-separated segments of letters, digits, '_', '.', '-', with an optional trailing slash
     * that validateName rejects separately.
     */
    private val nameRegex = Regex("[a-zA-Z_.\\-0-9]+(/[a-zA-Z_.\\-0-9]+)*/?")
    /**
     * Same character set as a name segment, so a tag may contain neither ':' nor '/'.
     */
    private val tagRegex = Regex("([a-zA-Z_.\\-0-9])+")

    @NlsSafe
    private const val COMMAND = "docker commit"

    private fun showCommitDialog(runtime: DockerApplicationRuntime, project: Project?) {
      val client = runtime.agent.dockerClient
      // Presentable names of known images, used by validation to reject a name that already
      // exists.
      val imagesNames = runtime.context.runtimesManager.images.map {
        it.value.presentableName
      }
      // Container names come with a leading '/', which is stripped for display.
      val containerName = runtime.containerName?.removePrefix("/") ?: "<unknown>"

      val result = FragmentedDialog.Commandline<ImageName>(
        project,
        DockerBundle.message("CommitContainerAction.title"),
        COMMAND,
        ImageName(),
        okButtonText = DockerBundle.message("CommitContainerAction.ok.button"),
        helpId = "org.jetbrains.docker.engine/reference/commandline/commit/",
        setup = {
          staticTextWithLabel(
            JBTextField(),
            propertyName = containerName
          ) {
            emptyText = DockerBundle.message("CommitContainerAction.placeholder")
            apply = { components, settings ->
              val text = components.component.text.nullize(nullizeSpaces = true)

              when (text) {
                null -> {
                  // Blank input leaves both parts empty, which both validators accept.
                  settings.name = ""
                  settings.tag = ""
                }
                else -> {
                  // Input has the form "name[:tag]"
                  val splitted = text.split(":")
                  // "app" yields tag "latest"; "app:" yields a null tag; "app:v1:x" keeps "v1:x"
                  // as the tag, which validateTag then rejects.
                  if (splitted.size == 1) {
                    settings.name = splitted.first()
                    settings.tag = "latest"
                  }
                  else {
                    settings.name = splitted.first()
                    settings.tag = splitted.drop(1).joinToString(":").nullize(nullizeSpaces = true)
                  }
                }
              }
            }

            // Checks run in order name, tag, duplicate image, and only the first failure is
            // reported.
            validation = { _, settings ->
              validateName(settings.name)
              ?: validateTag(settings.tag)
              ?: run {
                val fullName = settings.getFullName()
                if (imagesNames.contains(fullName)) {
                  ValidationInfo(DockerBundle.message("CommitContainerAction.validation.image.name.exists"))
                }
                else null
              }
            }
          }

        }
      ).showAndGet() ?: return

      // Builds the commit for this container's id; the repository and tag are set only when
      // present.
      val cmd = client.commitCmd(runtime.id)

      // A blank name commits without a repository.
      result.name.nullize(nullizeSpaces = true)?.let {
        cmd.withRepository(it)
      }

      result.tag?.let {
        cmd.withTag(it)
      }

      // The commit runs as a cancellable background task so the UI thread is not blocked by exec.
      ProgressManager.getInstance().run(
        object : Task.Backgroundable(project, DockerBundle.message("CommitContainerAction.task.name"), true) {
          override fun run(indicator: ProgressIndicator) {
            cmd.exec()
          }
        })
    }

    private fun validateName(value: String?): ValidationInfo? {
      val text = value?.nullize(nullizeSpaces = true) ?: return null
      // The regex allows a trailing slash, so it is rejected explicitly here.
      if (text.endsWith("/") || !text.matches(nameRegex)) {
        return ValidationInfo(DockerBundle.message("CommitContainerAction.validation.validate.name", text))
      }

      return null
    }

    private fun validateTag(value: String?): ValidationInfo? {
      // A null or blank tag counts as valid, since getFullName then uses latest.
      val text = value?.nullize(nullizeSpaces = true) ?: return null
      if (!text.matches(tagRegex)) {
        return ValidationInfo(DockerBundle.message("CommitContainerAction.validation.validate.tag", text))
      }

      return null
    }
  }
}
