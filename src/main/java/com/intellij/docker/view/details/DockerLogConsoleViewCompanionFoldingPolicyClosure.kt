package com.intellij.docker.view.details

import java.time.ZonedDateTime

// Check that never treats two dates as matching.
internal object DockerLogConsoleViewCompanionFoldingPolicyClosure : (ZonedDateTime, ZonedDateTime) -> Boolean {
  /**
   * Ignores both arguments.
   */
  override fun invoke(d1: ZonedDateTime, d2: ZonedDateTime): Boolean = false
}
