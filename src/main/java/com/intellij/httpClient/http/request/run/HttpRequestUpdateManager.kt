package com.intellij.httpClient.http.request.run

import com.intellij.openapi.project.Project

/**
 * Runs the changes the client makes itself to files (formatting responses, writing response
 * files); a failure of the named exception kind reaches the caller as it is.
 */
object HttpRequestUpdateManager {
  @JvmStatic
  fun runUpdateAwareAction(project: Project, action: () -> Unit) {
    computeUpdateAwareAction(project, RuntimeException::class.java, action)
  }

  @JvmStatic
  fun <T, E : Throwable> computeUpdateAwareAction(project: Project, exceptionClass: Class<E>, action: () -> T): T {
    check(!project.isDisposed) { "Project is disposed" }
    return action()
  }
}
