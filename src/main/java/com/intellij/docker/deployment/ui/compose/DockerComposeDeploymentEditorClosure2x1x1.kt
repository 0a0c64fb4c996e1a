/*
 * Each call toggles the given service name in the services field.
 */
package com.intellij.docker.deployment.ui.compose

internal class DockerComposeDeploymentEditorClosure2x1x1(private val servicesField: DockerComposeServicesField) : (String) -> Unit {

  override fun invoke(service: String) {
    servicesField.toggleService(service)
  }
}
