package com.intellij.docker.agent.cli.model

/**
 * Walks the words of a command line, keeping where each one starts and ends; quotes group a word
 * and belong to it.
 */
class ParametersListLexer(private val text: String) {
  var tokenStart: Int = -1
    private set
  var tokenEnd: Int = -1
    private set

  val currentToken: String
    get() = text.substring(tokenStart, tokenEnd).replace("\"", "")

  fun nextToken(): Boolean {
    var i = if (tokenEnd < 0) 0 else tokenEnd
    while (i < text.length && text[i].isWhitespace()) i++
    if (i >= text.length) return false
    tokenStart = i
    var quoted = false
    while (i < text.length && (quoted || !text[i].isWhitespace())) {
      if (text[i] == '"') quoted = !quoted
      i++
    }
    tokenEnd = i
    return true
  }
}
