/*
 * Wraps the parsed JSON object of one GraphQL over WebSocket message and reads its fields on each
 * access; parse returns null when parseJson gives null.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.executor.util.json.JsonObject
import com.intellij.httpClient.executor.util.json.JsonStringLiteral
import com.intellij.openapi.project.Project

class GraphQLWsMessage private constructor(private val topLevelObject: JsonObject) {
  companion object {
    /**
     * @param text json with GraphQL over WebSocket message type and payload
     */
    fun parse(text: String?, project: Project): GraphQLWsMessage? = parseJson(text, project)?.let(::GraphQLWsMessage)
  }

  /**
   * Null when the type property is missing or is not a string literal.
   */
  val type: String?
    get() = (topLevelObject.findProperty("type")?.value as? JsonStringLiteral)?.value

  val payloadString: String?
    get() = topLevelObject.findProperty("payload")?.value?.text

  /**
   * Built once, on first access, and null unless the payload is a JSON object; payloadString
   * returns the raw text of any payload value.
   */
  val payload: GraphQLExecutionResult? by lazy { (topLevelObject.findProperty("payload")?.value as? JsonObject)?.let(::GraphQLExecutionResult) }

  class GraphQLExecutionResult(private val executionResult: JsonObject) {
    val data: String?
      get() = executionResult.findProperty("data")?.value?.text

    @Suppress("unused")
    val errors: String?
      get() = executionResult.findProperty("errors")?.value?.text
  }
}
