/*
 * Writes the image-tag field into allImageTagsJoined, reading the text through
 * AllImageTagsTextGetter by way of ifVisibleOrNull.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.openapi.ui.LabeledComponent
import javax.swing.JTextField

internal object SetAllImageTagsJoined : (DockerDeploymentConfiguration, LabeledComponent<JTextField>) -> Unit {
  override fun invoke(configuration: DockerDeploymentConfiguration, component: LabeledComponent<JTextField>) {
    // A null from ifVisibleOrNull, or null text, is stored as an empty string, so the property
    // never becomes null.
    configuration.allImageTagsJoined = component.ifVisibleOrNull(AllImageTagsTextGetter) ?: ""
  }
}
