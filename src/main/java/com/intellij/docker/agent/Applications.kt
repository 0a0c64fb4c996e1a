package com.intellij.docker.agent

/**
 * Whether the container runs as root; a container without a known user counts as root.
 */
internal val DockerAgentContainer.hasRootUser: Boolean
  get() = this.containerAdditionalData?.user?.lowercase() == "root"
      || this.containerAdditionalData?.user == null
