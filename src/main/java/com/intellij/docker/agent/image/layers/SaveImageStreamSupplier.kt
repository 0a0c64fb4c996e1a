/*
 * Supplies the saved image stream by calling exec on the wrapped SaveImageCmd on every invocation.
 */
package com.intellij.docker.agent.image.layers

import com.github.dockerjava.api.command.SaveImageCmd

import java.io.InputStream

internal class SaveImageStreamSupplier(private val receiver: SaveImageCmd) : () -> InputStream {
  override fun invoke(): InputStream = receiver.exec()
}
