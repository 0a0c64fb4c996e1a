/*
 * Chains two date checks into one. Because of the short-circuit and, the second check runs only
 * when the first has matched.
 */
package com.intellij.docker.view.details

import java.time.ZonedDateTime

// Matches only when both checks match.
class DockerLogConsoleViewCompanionThenCheckClosure(val first: (ZonedDateTime, ZonedDateTime) -> Boolean,
                       val next: (ZonedDateTime, ZonedDateTime) -> Boolean) : (ZonedDateTime, ZonedDateTime) -> Boolean {
  override fun invoke(d1: ZonedDateTime, d2: ZonedDateTime): Boolean = first(d1, d2) && next(d1, d2)
}
