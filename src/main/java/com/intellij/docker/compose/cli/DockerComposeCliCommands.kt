package com.intellij.docker.compose.cli

object DockerComposeCliCommands {
  /**
   * The sub command as typed: name, options in the order given (a value follows its flag), then the
   * arguments; e.g. `up --exit-code-from web web`.
   */
  fun getSubcommandLineString(subCmd: DockerComposeCliSubCmd): String {
    val parts = ArrayList<String>()
    parts.add(subCmd.command)
    for ((flag, value) in subCmd.options) {
      parts.add(flag)
      value?.let { parts.add(it) }
    }
    parts.addAll(subCmd.arguments)
    return parts.joinToString(" ")
  }
}

/**
 * Splits an options line into one line for each option with its values, for the expanded field; text
 * before the first option stays on a line of its own.
 */
fun splitCliOptions(text: String): List<String> {
  val lines = ArrayList<String>()
  for (token in text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }) {
    if (token.startsWith("-") || lines.isEmpty()) lines.add(token)
    else lines[lines.size - 1] = lines.last() + " " + token
  }
  return lines
}
