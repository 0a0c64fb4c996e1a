/*
 * Parses the small GraphQL subset the example server answers: an operation keyword, an optional
 * name with a $-variable list, and one call with optional arguments and a nested field selection.
 * A tokenizer that keeps its delimiters feeds a one-token cursor. token() loads and caches the
 * next token, next() drops it, and each parse step reads, checks and advances that cursor. Parsing
 * returns null at the first token that does not fit.
 */
package com.intellij.httpClient.examples.server

import com.intellij.util.text.StringTokenizer

/**
 * Simple GraphQL query parser
 */
internal class GraphQLParser(text: String) {
  /**
   * Delimiters come back as tokens, so each space, $, colon, bracket, comma and quote is a token
   * of its own, and identifiers are the runs between them.
   */
  private val tokens = StringTokenizer(text, " \t\n\r\$:(){},\"", true)
  private var currentToken: String? = null

  private fun token(): String? {
    return currentToken ?: run {
      // Loading is lazy and next() only clears the cache, so two next() calls with no token()
      // between them advance by one token, not two.
      if (tokens.hasMoreTokens()) tokens.nextToken().also { currentToken = it }
      else null
    }
  }

  private fun next() {
    currentToken = null
  }

  private fun skipSpaces() {
    var token = token()
    while (token != null && token.isBlank()) {
      next()
      token = token()
    }
  }

  private fun nextNotSpace() {
    next()
    skipSpaces()
  }

  fun identifier(): String? {
    // Only letters and digits are allowed, so a name with an underscore, or any punctuation token,
    // yields null.
    return token()?.takeIf { it.all { c -> c.isLetterOrDigit() } }
  }

  fun parseQuery(): GraphQLQuery? {
    val type = when (token()) {
      "query" -> GraphQLQuery.Operation.QUERY
      "subscription" -> GraphQLQuery.Operation.SUBSCRIPTION
      "mutation" -> GraphQLQuery.Operation.MUTATION
      else -> return null
    }
    nextNotSpace()
    val name: String?
    val params: Map<String, String>
    // A named operation must be followed by a parenthesized variable list, because parseParams
    // returns null when the token is not "(".
    if (identifier() != null) {
      name = identifier()
      nextNotSpace()
      params = parseParams() ?: return null
    }
    else {
      name = null
      params = emptyMap()
    }
    // Reads the field directly, since skipSpaces above has already loaded it.
    if (currentToken != "{") return null
    val call = parseCall() ?: return null
    return GraphQLQuery(type, name, params, call)
  }

  /**
   * Reads (name: value, ...) up to ")" or the end of input, and commas are optional. With
   * nameWithDollar each name must follow a $, so ($id: ID) gives id mapped to ID.
   */
  private fun parseParams(nameWithDollar: Boolean = true, valueParser: () -> String? = { token() }): Map<String, String>? {
    if (token() != "(") return null
    nextNotSpace()
    val result = mutableMapOf<String, String>()
    while (token() != null && token() != ")") {
      if (nameWithDollar) {
        if (token() != "\$") return null
        nextNotSpace()
      }
      val name = identifier() ?: return null
      nextNotSpace()
      if (token() != ":") return null
      nextNotSpace()
      val value: String = valueParser() ?: return null
      result.put(name, value)
      nextNotSpace()
      if (token() == ",") nextNotSpace()
    }
    if (token() == ")") {
      nextNotSpace()
    }
    return result
  }

  private fun parseCall(): GraphQLCall? {
    if (currentToken != "{") return null
    nextNotSpace()
    val name = identifier() ?: return null
    nextNotSpace()
    val params: Map<String, String> = if (token() == "(") parseParams(false) {
      when (token()) {
        "\$" -> {
          next()
          token()?.let { "\$$it" }
        }
        "\"" -> buildString {
          append("\"")
          next()
          while (token() != null && token() != "\"") {
            append(token())
            next()
          }
          if (token() != "\"") return@parseParams null
          // Steps past the closing quote. Nothing is cached afterwards, so the nextNotSpace that
          // follows in parseParams only skips spaces.
          next()
          append("\"")
        }
        else -> token()
      }
    } ?: return null
    else emptyMap()
    val body = if (token() == "{") parseBody() else null
    // Only one call is allowed: after its optional selection, the next token must be the brace
    // that closes the operation.
    if (token() != "}") return null
    nextNotSpace()
    return GraphQLCall(name, params, body)
  }

  private fun parseBody(): GraphQLBody? {
    if (token() != "{") return null
    nextNotSpace()
    val body = mutableListOf<Pair<String, GraphQLBody?>>()
    // Fields are identifiers separated by spaces, each optionally followed by its own { }
    // selection. Any other token, such as a comma, makes the whole body null.
    while (token() != null && token() != "}") {
      val field = identifier() ?: return null
      nextNotSpace()
      val currentBody: GraphQLBody? = if (token() == "{") parseBody() else null
      body.add(field to currentBody)
    }
    if (token() != "}") return null
    nextNotSpace()
    return GraphQLBody(body)
  }
}
