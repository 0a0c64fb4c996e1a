package com.intellij.docker.agent.cli.model

import org.apache.commons.cli.Option

/**
 * Whether the command line already holds this option, by its short or long name (also as "--name=value").
 */
fun Option.inText(text: String): Boolean {
  val lexer = ParametersListLexer(text)
  while (lexer.nextToken()) {
    val token = lexer.currentToken.substringBefore('=')
    if ((opt != null && token == "-$opt") || (longOpt != null && token == "--$longOpt")) return true
  }
  return false
}
