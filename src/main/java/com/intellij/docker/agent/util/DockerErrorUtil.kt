package com.intellij.docker.agent.util

import com.github.dockerjava.api.exception.DockerException

/**
 * The daemon's message of the first Docker error in the cause chain, or null when no Docker call
 * failed.
 */
fun extractDockerErrorMessage(e: Throwable): String? {
  val dockerError = generateSequence(e) { it.cause }.firstOrNull { it is DockerException } ?: return null
  return dockerError.dockerUserFriendlyMessage()
}
