/*
 * Configures the services fragment of the compose deployment editor. Reset copies the
 * configuration's services into the field, and apply stores the parsed field text back. The
 * fragment cannot be removed. Validation flags entered services that are absent from the editor's
 * last known service list.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.Fragment
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.ValidationInfo

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x1(private val editor: DockerComposeDeploymentEditor)
  : (Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerComposeServicesField>>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, LabeledComponent<DockerComposeServicesField>>) {
    with(fragment) {
      name = DockerBundle.message("DockerComposeDeploymentEditor.services.name")
      reset = { dc, c -> c.component.updateTextField(dc.services) }
      apply = { dc, c -> dc.services = c.component.parsedServices() }
      isRemovable = false
      // When myLastServices is null, the fallback to an empty list makes every entered service
      // count as undefined.
      validation = { dc, c ->
        // services entered by the user that are not among the last known services
        val notDefinedServices = dc.services.filter { it !in (editor.myLastServices ?: emptyList()) }
        when (notDefinedServices.size) {
          // No mismatch gives null, so the safe call skips forComponent and no error is shown. For
          // example, entering [web, db] when the last services are [web] leaves only db, which
          // takes the singular message. Two or more mismatches take the plural message with the
          // names joined.
          0 -> null
          1 -> ValidationInfo(DockerBundle.message("DockerComposeServiceScaleDialog.service.does.not.exist.error", notDefinedServices.first()))
          else -> ValidationInfo(DockerBundle.message("DockerComposeServiceScaleDialog.services.does.not.exist.error", notDefinedServices.filterNotNull().myJoinToString()))
        }?.forComponent(c.component)
      }
    }
  }
}
