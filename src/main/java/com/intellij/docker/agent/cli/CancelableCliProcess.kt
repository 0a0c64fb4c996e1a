package com.intellij.docker.agent.cli

/**
 * A running command line process that can be stopped.
 */
interface CancelableCliProcess {
  fun cancel()
}
