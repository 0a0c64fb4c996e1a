package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A handler script for the .http file. Scripts written for Postman's "pm" API cannot run as they
 * are, so they are written commented out, with a hint to move them to the HTTP client API.
 */
class HttpScript private constructor(
  val scriptBody: List<String>,
  val err: Boolean,
  val runForSubrequests: Boolean,
  val canModifyRequest: Boolean,
) {
  constructor(lines: List<String>, err: Boolean = false, trimIndent: Boolean = false)
    : this(if (trimIndent) lines.joinToString("\n").trimIndent().lines() else lines, err, false, true)

  constructor(lines: List<String>, runForSubrequests: Boolean, canModifyRequest: Boolean)
    : this(lines, false, runForSubrequests, canModifyRequest)

  val shouldBeMigrated: Boolean
    get() = scriptBody.any { POSTMAN_API.containsMatchIn(it) }

  val enabled: Boolean
    get() = !err && !shouldBeMigrated

  private companion object {
    val POSTMAN_API = Regex("\\b(pm|postman)\\.")
  }
}
