/*
 * Date check that matches two timestamps falling in the same year, each taken in its own time
 * zone.
 */
package com.intellij.docker.view.details

import java.time.ZonedDateTime

internal object DockerLogConsoleViewCompanionCheckYearsClosure : (ZonedDateTime, ZonedDateTime) -> Boolean {
  override fun invoke(d1: ZonedDateTime, d2: ZonedDateTime): Boolean = d1.year == d2.year
}
