package com.intellij.httpClient.actions.copyPaste

/**
 * An environment and how many of the request's variables it gives a value; more first when sorted.
 */
data class MatchedEnvironment(val environment: Environment, val matchedVariables: Int) : Comparable<MatchedEnvironment> {
  override fun compareTo(other: MatchedEnvironment): Int = other.matchedVariables.compareTo(matchedVariables)
}
