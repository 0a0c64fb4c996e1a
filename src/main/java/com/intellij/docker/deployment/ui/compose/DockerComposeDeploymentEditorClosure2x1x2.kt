/*
 * Checks whether a service name is among the services currently parsed from the services field.
 */
package com.intellij.docker.deployment.ui.compose

internal class DockerComposeDeploymentEditorClosure2x1x2(private val servicesField: DockerComposeServicesField) : (String) -> Boolean {

  override fun invoke(service: String): Boolean = service in servicesField.parsedServices()
}
