package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import java.io.File
import java.net.URI
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * Waits until an agent container satisfies the given [filter].
 * The container might not exists at the time of invocation but might
 * be started at a later point.
 */
suspend fun DockerAgent.waitForContainer(filter: (DockerAgentContainer) -> Boolean): DockerAgentContainer {
  // Polls every 250 ms with no timeout; it ends only when a match is found or the coroutine is
  // cancelled.
  return flow {
    while (true) {
      // A failed container listing throws out of the loop instead of retrying.
      val foundContainer = obtainContainers().getOrThrow().firstOrNull(filter)
      if (foundContainer != null) {
        emit(foundContainer)
      }
      else {
        delay(250)
      }
    }
  }.first()
}

/**
 * Maps this String to null in case it's null or blank.
 */
fun String?.nullize() = if (this.isNullOrBlank()) null else this

fun DockerAgent.createExecCmd(containerId: String, withStdIn: Boolean, command: Array<String>, workingDir: String? = null,
                              environment: List<String> = emptyList()): String {
  return dockerClient.execCreateCmd(containerId).use {
    it.withAttachStdout(true)
      .withAttachStderr(true)
      .withAttachStdin(/* should keep stdin open? */ withStdIn)
      .withTty(/* should allocate a pseudo-terminal? */ withStdIn)
      .withCmd(*command)
    workingDir?.let(it::withWorkingDir)
    if (environment.isNotEmpty()) it.withEnv(environment)
    it.exec().id
  }
}


fun String.isQuoted(): Boolean =
  length > 1 && (this[0] == '\'' || this[0] == '"' ) && this[0] == this[length - 1]

fun URI.addQueryParameter(name: String, value: String): URI {
  // The value is appended unencoded; an existing query is kept and joined with "&".
  val queryString = listOfNotNull(query, "$name=$value").joinToString("&")
  return URI(scheme, userInfo, host, port, path, queryString, fragment)
}

/**
 * Seven is the length of "sha256:".
 */
fun String.trimShaPrefix(): String =
  if (startsWith("sha256:")) substring(7) else this

fun toSystemDependentName(path: String): String =
  path.replace('/', File.separatorChar).replace('\\', File.separatorChar)

fun toSystemIndependentName(path: String): String =
  path.replace('\\', '/')
