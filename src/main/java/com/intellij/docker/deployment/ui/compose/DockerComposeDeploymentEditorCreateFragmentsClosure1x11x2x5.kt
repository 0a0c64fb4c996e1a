/*
 * Configures the service scaling fragment: apply turns the panel's pair list into the
 * configuration's map, reset refills that list from the map, and the fragment shows only when at
 * least one service is scaled.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.execution.ui.utils.Fragment

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x5 : (Fragment<DockerDeploymentConfiguration, DockerComposeServiceScalePairPanel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, DockerComposeServiceScalePairPanel>) {
    fragment.name = DockerBundle.message("DockerComposeDeploymentEditor.up.scale.name")
    // toMap keeps the last pair for a repeated service, so [("web",1),("web",3)] stores web as 3,
    // and a null result stores an empty map.
    fragment.apply = { s, c ->
      s.upScaledServices = c.ifVisibleOrNull { data.toMap() } ?: emptyMap()
    }
    // Reset clears the panel data first, then fills it from the stored scale entries.
    fragment.reset = { s, c ->
      c.data.clear()
      c.data.addAll(s.upScaledServices.toList())
    }
    fragment.visible = { it.upScaledServices.isNotEmpty() }
    fragment.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.scale.hint")
    fragment.actionDescription = DockerBundle.message("DockerComposeDeploymentEditor.up.scale.desc")
  }
}
