package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A handler script for the .http file. Scripts written for Postman's "pm" API cannot run as they
 * are, so they are written commented out, with a hint to move them to the HTTP client API.
 */
class HttpScript(
  lines: List<String>,
  val err: Boolean = false,
  trimIndent: Boolean = false,
  val runForSubrequests: Boolean = false,
  val canModifyRequest: Boolean = true,
) {
  val scriptBody: List<String> = if (trimIndent) lines.joinToString("\n").trimIndent().lines() else lines

  val shouldBeMigrated: Boolean
    get() = scriptBody.any { POSTMAN_API.containsMatchIn(it) }

  val enabled: Boolean
    get() = !err && !shouldBeMigrated

  private companion object {
    val POSTMAN_API = Regex("\\b(pm|postman)\\.")
  }
}
