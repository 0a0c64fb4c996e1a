/*
 * Wraps a SaveImageCmd so that invoking the instance closes that command.
 */
package com.intellij.docker.agent.image.layers

import com.github.dockerjava.api.command.SaveImageCmd

internal class SaveImageCmdCloser(private val cmd: SaveImageCmd) {
  suspend operator fun invoke() {
    cmd.close()
  }
}
