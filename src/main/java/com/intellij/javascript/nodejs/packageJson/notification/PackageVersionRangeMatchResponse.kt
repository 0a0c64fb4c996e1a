package com.intellij.javascript.nodejs.packageJson.notification

/**
 * Whether the installed version of a package satisfies its declared range. A version or range that can't be parsed
 * makes the response an error, whatever matched says.
 */
data class PackageVersionRangeMatchResponse(
  val request: PackageVersionRangeMatchRequest,
  val isMatched: Boolean,
  val isValidVersion: Boolean,
  val isValidVersionRange: Boolean
) {
  fun hasErrors(): Boolean = !isValidVersion || !isValidVersionRange
}
