/*
 * Adds a "create volume" action to the services view whenever a Docker volumes group is selected.
 * When run, it fetches the existing volume names under a cancellable modal progress. It then shows
 * a command-line-style dialog whose name field is checked against those names. On confirm, it
 * builds the create command and executes it as a cancellable background task.
 */
package com.intellij.docker.action.volumes

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize

class CreateVolumeAction : DumbAwareAction() {

  companion object {
    @NlsSafe
    private const val COMMAND = "docker volume create"

    /**
     * Both update and actionPerformed rely on this; it yields null whenever the selected
     * service-view target is not a volumes group.
     */
    private fun getVolumesGroup(e: AnActionEvent): DockerGroupRuntime.VolumesGroup? =
      ServiceViewActionUtils.getTarget(e, DockerGroupRuntime.VolumesGroup::class.java) as? DockerGroupRuntime.VolumesGroup
  }

  override fun update(e: AnActionEvent) {
    // The action is hidden, not merely disabled, for any other selection.
    e.presentation.isVisible = (getVolumesGroup(e) != null)
  }

  /**
   * Update runs on a background thread, so the target lookup in update happens off the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // Each missing link in the group, context, agent and client chain ends the action silently,
    // with no dialog or message.
    val group = getVolumesGroup(e) ?: return
    val context = group.context ?: return
    val agent = context.agent ?: return
    val client = agent.dockerClient ?: return
    val volumesList = try {
      // Blocks with cancellable modal progress until the list returns; the names are kept only to
      // validate the dialog's name field.
      ProgressManager.getInstance().runProcessWithProgressSynchronously<List<String>, Exception>(
        { client.listVolumesCmd().exec().volumes.map { it.name } },
        DockerBundle.message("CreateVolumeAction.dialog.title"), true, e.project)
    }
    catch (ex: Exception) {
      // Any failure, including user cancellation, aborts before the dialog is shown.
      return
    }

    val project = e.project
    val dialogTitle = DockerBundle.message("CreateVolumeAction.dialog.title")
    val popupTitle = DockerBundle.message("CreateVolumeAction.dialog.popup.title")
    val options = CreateVolumeOptions()
    val result = FragmentedDialog.Commandline(
      project = project,
      title = dialogTitle,
      command = COMMAND,
      settings = options,
      popupTitle = popupTitle,
      helpId = "org.jetbrains.docker.engine/reference/commandline/volume_create/",
    ) {
      staticTextWithLabel(
        component = JBTextField(),
        propertyName = "--name",
      ) {
        emptyText = DockerBundle.message("CreateVolumeAction.dialog.name.field.empty.text")
        apply = { c, s -> s.name = c.component.text }
        init = { c, s -> c.component.text = s.name }
        // Runs against the applied options: with existing volumes ["data", "cache"], typing "data"
        // gives the error, while "logs" passes.
        validation = { _, s ->
          val name = s.name
          if (name!=null && volumesList.contains(name)) {
            ValidationInfo(DockerBundle.message("CreateVolumeAction.dialog.name.field.validation.already.exists"))
          }
          else null
        }
      }
    }.showAndGet() ?: return

    val cmd = client.createVolumeCmd()
    // With nullize(true), blank or whitespace-only text counts as absent, so no name is passed and
    // Docker generates one.
    if (result.name.nullize(true) != null) cmd.withName(result.name)

    val backgroundTitle = DockerBundle.message("CreateVolumeAction.dialog.title")
    ProgressManager.getInstance().run(object : Task.Backgroundable(e.project, backgroundTitle, true) {
      override fun run(indicator: ProgressIndicator) {
        cmd.exec()
      }
    })
  }

  /**
   * Dialog state: init copies name into the text field, and apply copies the field text back
   * before validation and on confirm.
   */
  internal data class CreateVolumeOptions(
    var name: String? = null,
  )
}
