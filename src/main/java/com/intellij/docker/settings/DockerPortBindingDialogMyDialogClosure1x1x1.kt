/*
 * Configures the container-port field of the port-binding dialog: placeholder and tooltip text,
 * loading the port into the field, storing it back and validating the entry.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder.CmdStaticTextOptionBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField

internal object DockerPortBindingDialogMyDialogClosure1x1x1 : (CmdStaticTextOptionBuilder<JBTextField, DockerPortBindingImpl>) -> Unit {
  override fun invoke(option: CmdStaticTextOptionBuilder<JBTextField, DockerPortBindingImpl>) {
    option.emptyText = DockerBundle.message("DockerPortBindingDialog.container.port.placeholder")
    option.tooltip = DockerBundle.message("DockerPortBindingDialog.container.port.tooltip")
    // A stored port of 0 shows as an empty field, so the placeholder text appears.
    option.init = { c, s ->
      c.text = if (s.containerPort == 0) "" else s.containerPort.toString()
    }
    // Non-numeric text leaves the stored port unchanged; the validation below reports it instead.
    option.apply = { c, s ->
      c.text.toIntOrNull()?.let { s.containerPort = it }
    }
    // Blank text gets its own message; any other text must parse to an integer in 0..65535.
    option.validation = { c, _ ->
      if (c.text.isBlank()) {
        ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.container.port.cant.be.empty"))
      }
      else {
        DockerPortBindingDialog.validatePort(c.text)
      }
    }
  }
}
