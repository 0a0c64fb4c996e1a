/*
 * Bundles a devcontainer model with a cleanup callback for callers.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel

data class DevcontainerFeaturesContext(
  val model: DevcontainerJsonModel,
  val cleanup: () -> Unit
)
