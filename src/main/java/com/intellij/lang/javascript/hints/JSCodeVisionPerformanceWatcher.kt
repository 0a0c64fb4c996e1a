package com.intellij.lang.javascript.hints

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/**
 * Times the searches behind JavaScript code vision lenses, which run for every declaration of a file, and reports one that
 * takes longer than a second.
 */
object JSCodeVisionPerformanceWatcher {
  private val LOG = Logger.getInstance(JSCodeVisionPerformanceWatcher::class.java)
  private const val SLOW_MILLIS = 1000L

  fun <T> computeAndCheckPerformance(project: Project, computation: () -> T): T {
    val start = System.currentTimeMillis()
    val result = computation()
    val millis = System.currentTimeMillis() - start
    if (millis > SLOW_MILLIS) LOG.warn("A code vision lens took $millis ms in ${project.name}")
    return result
  }
}
