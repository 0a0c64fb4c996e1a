/*
 * Builds the host-side rows of the port binding dialog: a static text field, then host IP and host
 * port text fields. Each field gets lambdas that the builder invokes. init copies a value from the
 * DockerPortBindingImpl into the component, apply writes it back, and visible decides whether the
 * row is shown. validation returns a ValidationInfo for bad input, or null when the input is
 * accepted.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField

/**
 * The dialog is kept only so host port validation can use its socket checker.
 */
internal class DockerPortBindingDialogMyDialogClosure1x1(private val dialog: DockerPortBindingDialog) : ((FragmentedDialogCommandlineBuilder<DockerPortBindingImpl>) -> Unit) {

  override fun invoke(commandLine: FragmentedDialogCommandlineBuilder<DockerPortBindingImpl>) {
    commandLine.staticText(JBTextField(), init = DockerPortBindingDialogMyDialogClosure1x1x1)
    commandLine.text(JBTextField(), DockerBundle.message("DockerPortBindingDialog.host.ip.name"), true) {
      emptyText = DockerBundle.message("DockerPortBindingDialog.host.ip.placeholder")
      tooltip = DockerBundle.message("DockerPortBindingDialog.host.ip.name")
      init = DockerPortBindingDialogMyDialogClosure1x1x2x1
      apply = DockerPortBindingDialogMyDialogClosure1x1x2x2
      visible = DockerPortBindingDialogMyDialogClosure1x1x2x3
      popupDescription = DockerBundle.message("DockerPortBindingDialog.host.ip.popup.description")
      // An empty host IP is allowed; anything else must be a valid address
      validation = { _, s ->
        if (!s.hostIp.isNullOrBlank() && !DockerPortBindingDialog.isValidIp(s.hostIp!!)) {
          ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.ip", s.hostIp))
        }
        else {
          null
        }
      }
    }
    commandLine.text(JBTextField(), DockerBundle.message("DockerPortBindingDialog.host.port.name")) {
      emptyText = DockerBundle.message("DockerPortBindingDialog.host.port.placeholder")
      tooltip = DockerBundle.message("DockerPortBindingDialog.host.port.name")
      // An unset port shows as empty text, and 8080 shows as "8080".
      init = { c, s ->
        c.text = s.hostPort?.toString() ?: ""
      }
      // Text that isn't an integer, such as "80a" or "", leaves the stored port unchanged instead
      // of clearing it.
      apply = { c, s ->
        c?.text?.toIntOrNull()?.let { port -> s.setHostPort(port) }
      }
      // The row appears only when the binding already has a host port.
      visible = { it.hostPort != null }
      // Blank text skips the check; otherwise the host IP is passed along with the text so the
      // port is checked against that address.
      validation = { c, s ->
        if (c.text.isNotBlank()) {
          DockerPortBindingDialog.validateHostPort(s.hostIp, c.text, dialog.mySocketChecker)
        }
        else {
          null
        }
      }
      popupDescription = DockerBundle.message("DockerPortBindingDialog.host.port.popup.description")
    }
  }
}
