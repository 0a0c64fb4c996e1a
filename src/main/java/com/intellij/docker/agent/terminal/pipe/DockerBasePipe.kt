package com.intellij.docker.agent.terminal.pipe

import java.io.Closeable

/**
 * A stream between a container and the IDE (terminal, log) that can be closed once.
 */
interface DockerBasePipe : Closeable {
  fun isClosed(): Boolean
}
