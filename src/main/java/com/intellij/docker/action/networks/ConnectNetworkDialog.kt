/*
 * Shows a modal dialog that builds a "docker network connect" command for one network and lets the
 * user pick a container by name, with auto-completion and status icons. The chosen name is written
 * into a shared Ref. Validation checks that Ref before OK is accepted. The function then returns
 * the matching container id.
 */
package com.intellij.docker.action.networks

import com.github.dockerjava.api.model.Network
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.ui.components.ComboBoxWithAutoCompletion
import com.intellij.docker.ui.components.LookupElement
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.listCellRenderer
import com.intellij.util.concurrency.annotations.RequiresEdt

@NlsSafe
private const val CONNECT_COMMAND = "docker network connect"

@RequiresEdt
fun showConnectNetworkDialogAndGetResult(
  project: Project,
  context: DockerRuntimeContext,
  network: Network
) : String? {

  // Maps each container by its name with the first character dropped. Containers without a name
  // all map to a null key, which the next line filters out.
  val containers = context.runtimesManager.containers.values.associateBy { it.containerName?.drop(1) }
  val containerNames = containers.keys.filterNotNull()
  // These keys are container ids, compared with the selected container's id during validation.
  val alreadyUsedContainerIds = network.containers.keys

  val containersComboBox =
    ComboBoxWithAutoCompletion(
      CollectionComboBoxModel(containerNames),
      project,
      DockerBundle.message("ConnectNetworkDialog.specify.container"),
      { containerName ->
        val icon = containers[containerName]?.status?.icon
        LookupElement(containerName!!, icon)
      }
    ).also { comboBox ->
      comboBox.renderer = listCellRenderer { containerName ->
        icon = containers[containerName]?.status?.icon
        text = containerName!!.asNlsSafe()
      }
      // Sizes the combo box to the longest name, so "web-1" gives "#####"; an empty container list
      // gives "".
      comboBox.prototypeDisplayValue = "#".repeat(containerNames.maxOfOrNull { it.length } ?: 0)
    }

  val dialogTitle = DockerBundle.message("ConnectNetworkDialog.title")
  val popupTitle = DockerBundle.message("ConnectNetworkDialog.popup.title")
  val okButtonText = DockerBundle.message("ConnectNetworkDialog.ok.button.text")

  val dialog =
    FragmentedDialog.Commandline(project, dialogTitle, CONNECT_COMMAND, Ref(""), null, { result ->
      "$CONNECT_COMMAND ${network.name} ${result.get()}"
    }, popupTitle, okButtonText, "org.jetbrains.docker.engine/reference/commandline/network_connect/", {
      staticComboBoxWithLabel(
        containersComboBox,
        network.name,
      ) {
        // Prefers the selected item and falls back to the typed text, so a name typed without
        // picking from the list still counts; missing text becomes "".
        apply = { component, result -> result.set(component.component.selectedItem?.toString() ?: component.component.text.orEmpty()) }
        // Branch order matters: the existence check must come before the non-null assertion in the
        // last check.
        validation = { _, result ->
          when {
            result.get().isBlank() ->
              ValidationInfo(DockerBundle.message("ConnectNetworkDialog.validation.empty.container.name"))

            containers[result.get()] == null ->
              ValidationInfo(DockerBundle.message("ConnectNetworkDialog.validation.container.not.exist"))

            containers[result.get()]?.isRunning() == false ->
              ValidationInfo(DockerBundle.message("ConnectNetworkDialog.validation.container.not.running"))

            containers[result.get()]!!.id in alreadyUsedContainerIds ->
              ValidationInfo(DockerBundle.message("ConnectNetworkDialog.validation.endpoint.already.exists", result.get(), network.name))

            else ->
              null
          }
        }
      }
    })
  val result = dialog.showAndGet()
  // A null dialog result returns null; otherwise the chosen name is mapped back to its container
  // id.
  return result?.get()?.let { containers[it]?.id }
}
