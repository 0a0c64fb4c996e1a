package com.intellij.httpClient.http.request.dynamicVariables

/**
 * A dynamic variable by name, how its value is made, and where in a request it may be used.
 */
class HttpClientDynamicVariableDescription(
  val name: String,
  val value: HttpClientDynamicVariableValue,
  val allowedPosition: Position = Position.ALL,
) {
  enum class Position {
    /** Anywhere a variable may stand. */
    ALL,

    /** Only inside file paths (input files, output files). */
    IN_FILE_PATH,
  }
}
