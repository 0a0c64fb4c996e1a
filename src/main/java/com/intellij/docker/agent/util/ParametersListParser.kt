package com.intellij.docker.agent.util

/**
 * Splits a command line into parameters as a shell does for plain words: whitespace separates,
 * double or single quotes group (and are removed), a backslash escapes the next character outside
 * single quotes.
 */
object ParametersListParser {
  @JvmStatic
  fun parse(parameters: String): List<String> {
    val result = ArrayList<String>()
    val current = StringBuilder()
    var hasToken = false
    var quote: Char? = null
    var i = 0
    while (i < parameters.length) {
      val ch = parameters[i]
      when {
        quote != null -> when {
          ch == quote -> quote = null
          ch == '\\' && quote == '"' && i + 1 < parameters.length && parameters[i + 1] in "\"\\$" -> {
            current.append(parameters[i + 1]); i++
          }
          else -> current.append(ch)
        }
        ch == '"' || ch == '\'' -> {
          quote = ch; hasToken = true
        }
        ch == '\\' && i + 1 < parameters.length -> {
          current.append(parameters[i + 1]); i++; hasToken = true
        }
        ch.isWhitespace() -> if (hasToken) {
          result.add(current.toString()); current.setLength(0); hasToken = false
        }
        else -> {
          current.append(ch); hasToken = true
        }
      }
      i++
    }
    if (hasToken) result.add(current.toString())
    return result
  }
}
