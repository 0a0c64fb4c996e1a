package com.intellij.docker.agent.util

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import java.nio.charset.StandardCharsets
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Gets the timestamp of the last log message sent by the given container.
 */
fun DockerClient.lastMessageTimestamp(containerId: String): ZonedDateTime? {
  class LogToLastTimestampCallback : AgentResultCallbackTemplate.Adapter<Frame>() {
    private val log = StringBuffer()
    override fun onNext(frame: Frame?) {
      log.append(frame?.let { String(it.payload, StandardCharsets.UTF_8) })
    }

    fun timestamp(): ZonedDateTime? {
      val lines = log.split("\n")
      // Throws NoSuchElementException when no frame arrived or all lines are blank; the
      // surrounding runCatching turns that into null.
      val message = lines.last { it.isNotBlank() }.toDockerMessage()
      return message?.timestamp
    }
  }


  val logToLastTimestampCallback = LogToLastTimestampCallback()
  // Any failure, including a timeout or an unknown container, yields null rather than an
  // exception.
  return runCatching {
    // Timestamps are required because the parser expects each line to start with one; tail 1 asks
    // for only the last entry.
    logContainerCmd(containerId).withStdErr(true).withStdOut(true).withTimestamps(true).withTail(1)
      .exec(logToLastTimestampCallback).awaitStarted(100, TimeUnit.MILLISECONDS)
    // Both waits are bounded to 100 ms, so a slow daemon leaves the buffer partly filled or empty.
    logToLastTimestampCallback.awaitCompletion(100, TimeUnit.MILLISECONDS)
    logToLastTimestampCallback.timestamp()
  }.getOrNull()
}

/**
 * Converts a String to [DockerLogMessage]. The returned object can be null if
 * the String doesn't match the log line pattern.
 */
fun String.toDockerMessage(): DockerLogMessage? {
  /**
   * Docker logs have the following format:
   * - The log is a list of entries.
   * - Each entry has the following format:
   * `[REQUIRED]: <ISO 8601 datetime><SPACE><REQUIRED>: message to print.`
   *
   * e.g:
   * ```
   * ...
   * 2022-06-23T16:40:16.188464458Z INFO: [6 ms] Done linking comment cache for com.sun.tools.javac.parser.JavacParser
   * ```
   */
  val logLinePattern = """$timestampPattern$messagePattern""".let { Pattern.compile(it, Pattern.DOTALL) }
  val matcher = logLinePattern.matcher(this)
  if (!matcher.find()) return null

  return runCatching {
    // Parse errors on a malformed timestamp fall through to null, the same as a non-matching line.
    val timestamp = ZonedDateTime.parse(matcher.group("timestamp")).truncatedTo(ChronoUnit.NANOS)
    val message = matcher.group("entry")
    DockerLogMessage(timestamp, message)
  }.getOrNull()
}

/**
 * The brackets around the timestamp are optional; the timestamp is everything up to the first
 * whitespace or closing bracket.
 */
private const val timestampPattern = """^\[?(?<timestamp>[^\s\]]*)]? """
/**
 * The lazy entry with trailing \s* drops trailing whitespace and newlines; DOTALL lets the entry
 * span lines.
 */
private const val messagePattern = """(?<entry>.*?)\s*$"""
