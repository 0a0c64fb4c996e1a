package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.core.command.CreateContainerCmdImpl

/**
 * A create-container command used only as a holder of settings: it starts with an empty host
 * config and no image, and cannot be executed.
 */
open class CreateContainerCmdConfig : CreateContainerCmdImpl(NOT_EXECUTABLE, null, "") {
  companion object {
    private val NOT_EXECUTABLE = CreateContainerCmd.Exec {
      throw UnsupportedOperationException("A container settings holder cannot be executed")
    }
  }
}
