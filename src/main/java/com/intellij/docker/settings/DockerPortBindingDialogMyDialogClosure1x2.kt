/*
 * Builds the protocol tag group with "tcp" and "udp" tags; a tag reads as selected only when
 * protocol equals its exact name.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogTagsGroupBuilder

internal object DockerPortBindingDialogMyDialogClosure1x2 : ((FragmentedDialogTagsGroupBuilder<DockerPortBindingImpl>) -> Unit) {

  override fun invoke(tagsGroup: FragmentedDialogTagsGroupBuilder<DockerPortBindingImpl>) {
    tagsGroup.popupDescription = DockerBundle.message("DockerPortBindingDialog.protocol.group.popup.description")
    tagsGroup.tag("tcp") {
      getter = { it.protocol == "tcp" }
      // Only selecting a tag writes protocol, so deselecting one leaves the value as it was;
      // selecting "udp" then replaces "tcp".
      setter = { s, v ->
        if (v) {
          s.protocol = "tcp"
        }
      }
    }
    tagsGroup.tag("udp") {
      getter = { it.protocol == "udp" }
      setter = { s, v ->
        if (v) {
          s.protocol = "udp"
        }
      }
    }
  }
}
