/*
 * Parses the lines into blocks, one per Host line plus a leading block without patterns, and
 * answers a query by joining the entries of every block that matches the host, in file order.
 * MyConfig looks keys up without regard to case over that joined list.
 */
package com.intellij.ssh.config

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Locale
import java.util.stream.Stream

/**
 * One OpenSSH client configuration file (ssh_config(5)): `Host` blocks of `Key value` lines. Lines before the first
 * `Host` apply to every host. For a host, the lines of every block whose patterns match it are taken in file order, and
 * the first value of a key wins. `Match` blocks are not evaluated and never apply.
 */
class OpenSSHConfig private constructor(private val blocks: List<Block>) {
  private class Block(val patterns: List<String>?, val entries: List<Array<String>>) {
    /**
     * A matching negated pattern rejects the host at once; otherwise a plain pattern must match,
     * so a block of only negated patterns never matches. E.g. [*.lan, !db.lan] takes web.lan and
     * rejects db.lan.
     */
    fun matches(host: String): Boolean {
      val patterns = patterns ?: return true
      var matched = false
      for (pattern in patterns) {
        val negated = pattern.startsWith("!")
        if (globMatches(pattern.removePrefix("!"), host)) {
          if (negated) return false
          matched = true
        }
      }
      return matched
    }
  }

  /**
   * The settings that apply to [host], or null when no line applies.
   */
  fun getConfig(host: String?): MyConfig? {
    // With a null host only the leading unpatterned block applies; with a host, that leading block
    // applies too and always comes first.
    val entries = blocks.filter { host != null && it.matches(host) || host == null && it.patterns == null }.flatMap { it.entries }
    return if (entries.isEmpty()) null else MyConfig(host.orEmpty(), entries)
  }

  class MyConfig internal constructor(private val host: String, private val entries: List<Array<String>>) {
    /**
     * Only %h is expanded: HostName %h.lan for host web gives web.lan.
     */
    val hostname: String? get() = getValue("HostName")?.replace("%h", host)
    val port: Int get() = getValue("Port")?.toIntOrNull() ?: OpenSSHClientConfig.HostConfig.UNSPECIFIED_PORT
    val user: String? get() = getValue("User")

    fun getValue(key: String?): String? = entries.firstOrNull { it[0].equals(key, ignoreCase = true) }?.get(1)

    /**
     * An absent key gives an empty array, not null.
     */
    fun getValues(key: String?): Array<String>? = entries.filter { it[0].equals(key, ignoreCase = true) }.map { it[1] }.toTypedArray()

    fun stream(): Stream<Array<String>> = entries.stream()
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun parseFile(path: String): OpenSSHConfig = parse(Files.readAllLines(Paths.get(path)))

    @JvmStatic
    fun parse(lines: List<String>): OpenSSHConfig {
      val blocks = ArrayList<Block>()
      var patterns: List<String>? = null
      var entries = ArrayList<Array<String>>()
      var inMatch = false
      for (rawLine in lines) {
        val line = rawLine.trim()
        if (line.isEmpty() || line.startsWith("#")) continue
        val (key, value) = splitLine(line) ?: continue
        when (key.lowercase(Locale.ROOT)) {
          "host", "match" -> {
            // inMatch says whether the block being closed sits under Match, in which case it is
            // discarded rather than added.
            if (!inMatch) blocks.add(Block(patterns, entries))
            inMatch = key.equals("match", ignoreCase = true)
            patterns = value.split(Regex("\\s+")).filter { it.isNotEmpty() }
            entries = ArrayList()
          }
          else -> entries.add(arrayOf(key, unquote(value)))
        }
      }
      if (!inMatch) blocks.add(Block(patterns, entries))
      return OpenSSHConfig(blocks)
    }

    private fun splitLine(line: String): Pair<String, String>? {
      // 'Port=2222', 'Port = 2222' and 'Port 2222' all split into (Port, 2222): the key stops at
      // whitespace or '='.
      val match = Regex("^([^\\s=]+)\\s*(?:=\\s*|\\s+)(.*)$").find(line) ?: return null
      return match.groupValues[1] to match.groupValues[2].trim()
    }

    private fun unquote(value: String): String =
      if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) value.substring(1, value.length - 1) else value

    /**
     * * matches any run of characters and ? one; the rest is escaped, and the whole host must
     * match, ignoring case.
     */
    private fun globMatches(pattern: String, host: String): Boolean {
      val regex = buildString {
        for (c in pattern) {
          when (c) {
            '*' -> append(".*")
            '?' -> append('.')
            else -> append(Regex.escape(c.toString()))
          }
        }
      }
      return Regex(regex, RegexOption.IGNORE_CASE).matches(host)
    }
  }
}
