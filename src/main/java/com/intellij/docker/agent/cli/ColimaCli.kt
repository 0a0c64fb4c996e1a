/*
 * Runs Colima's status command with a ten-second timeout and builds the Docker socket URL under
 * the user's home directory.
 */
package com.intellij.docker.agent.cli

import java.util.concurrent.CompletableFuture

import org.apache.commons.io.FileUtils

interface ColimaCli : Cli {
  fun status(): CompletableFuture<Unit> = makePromise("status", timeoutMillis = 10_000L) {}

  companion object {
    val API_URL: String get() = "unix://${FileUtils.getUserDirectory()}/.colima/docker.sock"
  }
}
