/*
 * Wraps Minikube commands. The docker-env output lines are joined with spaces and parsed as
 * shell-style exports into connection info, with MINIKUBE_ACTIVE_DOCKERD passed as the name set.
 * The version output is scanned for its version line.
 */
package com.intellij.docker.agent.cli

import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.util.ExportsListParser
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.nullize

import java.util.concurrent.CompletableFuture

interface MinikubeCli : Cli {
  fun dockerEnv(): CompletableFuture<DockerConnectionInfo> {
    fun transform(result: List<String>): DockerConnectionInfo {
      return ExportsListParser.parseShellStyleExportsList(result.joinToString(" "), setOf("MINIKUBE_ACTIVE_DOCKERD"))
    }

    // On Windows the cmd shell format is requested and the timeout is 90 seconds instead of 30.
    return if (Platform.isWindows()) makePromise("docker-env", "--shell", "cmd", timeoutMillis = 90_000L, transform = ::transform)
    else makePromise("docker-env", timeoutMillis = 30_000L, transform = ::transform)
  }

  fun version(): CompletableFuture<String?> =
    makePromise("version", timeoutMillis = 30_000L) { result ->
      val versionPrefix = "minikube version:"
      // Takes the first line starting with the prefix and keeps the trimmed text after it; with no
      // such line the result is null.
      result
        .find { it.startsWith(versionPrefix) }
        ?.substringAfter(versionPrefix)
        ?.nullize()
        ?.trim()
    }
}
