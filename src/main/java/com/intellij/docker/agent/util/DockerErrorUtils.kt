package com.intellij.docker.agent.util

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.exception.DockerException
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException

private val STATUS_PREFIX = Regex("^Status \\d+: ")

/**
 * The message to show for a failed Docker call: the daemon's "message" field instead of the raw
 * "Status 404: {json}" text, the cause's message for wrapped exceptions, and the class name when
 * there is no message at all.
 */
fun Throwable.dockerUserFriendlyMessage(): String {
  if ((this is ExecutionException || this is CompletionException) && cause != null) return cause!!.dockerUserFriendlyMessage()
  val message = message?.trim()
  if (message.isNullOrEmpty()) return cause?.dockerUserFriendlyMessage() ?: javaClass.simpleName
  if (this is DockerException) {
    val body = message.replace(STATUS_PREFIX, "")
    if (body.startsWith("{")) {
      val fromJson = runCatching { ObjectMapper().readTree(body).get("message")?.asText() }.getOrNull()
      if (!fromJson.isNullOrBlank()) return fromJson
    }
    return body
  }
  return message
}
