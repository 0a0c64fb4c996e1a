package com.intellij.docker.view.registry.node

import com.intellij.docker.view.details.DockerLogsPanel

/**
 * A registry node that shows the log of the operations run on it (such as a pull) in its own panel.
 */
interface DockerRegistryNodeWithLogging {
  val panel: DockerLogsPanel
}
