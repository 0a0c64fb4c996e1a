package com.intellij.httpClient.examples.server

/**
 * A GraphQL operation as the example server reads it: its kind, optional name, declared variables
 * (name to type) and the single top-level call it makes.
 */
internal data class GraphQLQuery(
  val operation: Operation,
  val name: String?,
  val params: Map<String, String>,
  val call: GraphQLCall,
) {
  enum class Operation { QUERY, SUBSCRIPTION, MUTATION }
}

/**
 * A field call: name, arguments (name to value as written, `$var` or `"text"` or a literal) and the
 * fields it selects.
 */
internal data class GraphQLCall(val name: String, val params: Map<String, String>, val body: GraphQLBody?)

/**
 * Selected fields in order, each with its own sub-selection if it has one.
 */
internal data class GraphQLBody(val fields: List<Pair<String, GraphQLBody?>>)
