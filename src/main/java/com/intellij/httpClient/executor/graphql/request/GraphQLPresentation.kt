/*
 * Splits a GraphQL request text into a query part and a trailing JSON variables object.
 * findJsonPartInGraphQLText finds the variables offset in one character scan; findGraphQLEnd and
 * toGraphQLJson treat that offset as the boundary and take the whole text as the query when it is
 * null.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.openapi.util.text.StringUtil

/**
 * Finds variables part inside GraphQL requests.
 * Variable part is always at the end of the request
 *
 * @return offset of first character of variables part of GraphQL request or `null` if there is no variables part
 */
fun findJsonPartInGraphQLText(text: String): Int? {
  var possibleStringBorder = false
  var insideString = false
  var curlyBalance = 0
  val zeroBalanceOpenCurlyIndexes = mutableListOf<Int>()
  text.forEachIndexed { index, char ->
    if (char == '\\') {
      // A backslash flips this flag and skips the other checks, so a quote after an odd run of
      // backslashes stays inside the string, while one after an even run closes it.
      possibleStringBorder = !possibleStringBorder
      return@forEachIndexed
    }

    when {
      insideString && char == '"' && !possibleStringBorder -> insideString = false
      !insideString && char == '"' -> insideString = true
      !insideString -> when (char) {
        '{' -> {
          if (curlyBalance == 0) {
            zeroBalanceOpenCurlyIndexes.add(index)
          }
          curlyBalance++
        }
        '}' -> curlyBalance--
      }
    }

    possibleStringBorder = false
  }

  // At least two top-level blocks are needed: one for the query and the last one for the
  // variables.
  if (zeroBalanceOpenCurlyIndexes.size < 2) {
    return null
  }

  val firstCandidateForVariables = zeroBalanceOpenCurlyIndexes.last()
  val firstExecutable = (firstCandidateForVariables - 1 downTo 0).asSequence().dropWhile { text[it].isWhitespace() }.firstOrNull()

  // The last block counts only if the nearest non-blank character before it is a brace; for "query
  // A { a } mutation B { b }" that character is 'B', so the result is null.
  if (firstExecutable != null && text[firstExecutable] != '}' && text[firstExecutable] != '{') {
    return null
  }

  return zeroBalanceOpenCurlyIndexes.last()
}

fun findGraphQLEnd(text: String): Int {
  if (text.isEmpty()) return 0

  val startChar = findJsonPartInGraphQLText(text) ?: return text.length

  var jsonEndIndex = text.length
  // Walks back from the variables brace over blank characters to the query's closing brace, so for
  // "{ a }\n{...}" with start 6 the result is 5.
  for (offset in startChar downTo 0) {
    if (text[offset] == '}') {
      break
    }

    jsonEndIndex = offset
  }

  return jsonEndIndex
}

/**
 * Transform GraphQL request into JSON with `query` and optional `variables`
 */
fun toGraphQLJson(originalRequest: String): String {
  val variableIndex = findJsonPartInGraphQLText(originalRequest)
  val newText = buildString {
    append("{")

    originalRequest.substring(0, variableIndex ?: originalRequest.length)
      .trim()
      .let { StringUtil.escapeChars(it, '\\', '"') }
      .replace("\n", "\\n")
      .let { append("\"query\": \"").append(it).append("\"") }

    if (variableIndex != null) {
      append(", \"variables\": ").append(originalRequest.substring(variableIndex).replace("\n", ""))
    }

    append("}")
  }

  return newText
}
