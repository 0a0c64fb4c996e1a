/*
 * Configures the dialog that builds a "docker network create" command by registering fields on the
 * builder it is invoked with. The class is the function passed to that builder, and each field
 * binds a getter and setter to the shared CreateNetworkOptions object. The bridge and overlay tags
 * sit in one driver group, and --attachable and --internal are standalone toggles. Both
 * constructor values are Lazy, so nothing is computed until a field reads them.
 */
package com.intellij.docker.action.networks

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogBuilder
import com.intellij.openapi.ui.ValidationInfo

/**
 * isInSwarmMode is read only when the overlay validation runs with the overlay driver chosen.
 */
internal class CreateNetworkActionActionPerformedResultClosure(
  private val networkList: Lazy<List<String>>,
  private val isInSwarmMode: Lazy<Boolean>,
) : (FragmentedDialogBuilder<CreateNetworkAction.CreateNetworkOptions>) -> Unit {
  override operator fun invoke(builder: FragmentedDialogBuilder<CreateNetworkAction.CreateNetworkOptions>) {
    // networkList is passed on unevaluated, so the command-line field decides when to load it.
    builder.commandLine("docker network create", CreateNetworkActionActionPerformedResultClosure1x1(networkList))

    builder.tagsGroup(DockerBundle.message("CreateNetworkAction.dialog.tags.group.driver.name")) {
      popupDescription = DockerBundle.message("CreateNetworkAction.dialog.driver.field.popup.description")

      tag("bridge") {
        getter = CreateNetworkActionActionPerformedResultClosure1x2x1x1
        setter = CreateNetworkActionActionPerformedResultClosure1x2x1x2
      }

      tag("overlay") {
        getter = { _ ->
          false
        }
        setter = { options, value ->
          if (value) {
            options.driver = "overlay"
          }
        }
        // Overlay networks can only be created when the daemon runs in swarm mode
        validation = { _, t ->
          if (t.driver == "overlay" && !isInSwarmMode.value) {
            // For example, driver "overlay" with swarm mode off yields this error, while swarm on,
            // or driver "bridge", returns null and passes.
            ValidationInfo(
              DockerBundle.message("CreateNetworkAction.dialog.driver.field.validation.not.in.swarm.mode"),
            )
          }
          else {
            null
          }
        }
      }
    }

    // These toggles copy their boolean directly to and from the matching option, with no
    // validation.
    builder.tag("--attachable") {
      getter = { options ->
        options.attachable
      }
      setter = { options, value ->
        options.attachable = value
      }
      popupDescription = DockerBundle.message("CreateNetworkAction.dialog.attachable.field.popup.description")
    }

    builder.tag("--internal") {
      getter = { options ->
        options.internal
      }
      setter = { options, value ->
        options.internal = value
      }
      popupDescription = DockerBundle.message("CreateNetworkAction.dialog.internal.field.popup.description")
    }
  }
}
