/*
 * Formats an environment variable as name=value, so FOO with bar gives FOO=bar.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerEnvVar

object DockerContainerDashboardTabCreateScaffoldClosure1x1x1x2 : (DockerEnvVar) -> String {
  override fun invoke(it: DockerEnvVar) = "${it.name}=${it.value}"
}
