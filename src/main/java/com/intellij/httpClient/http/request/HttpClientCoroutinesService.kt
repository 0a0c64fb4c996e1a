package com.intellij.httpClient.http.request

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The coroutine scope HTTP client work runs in, one for the application and one for each project,
 * so that work ends with its owner.
 */
@Service(Service.Level.APP, Service.Level.PROJECT)
class HttpClientCoroutinesService(private val coroutineScope: CoroutineScope) {

  /**
   * A child scope of the service's; a failing child does not cancel the others.
   */
  fun scope(context: CoroutineContext = EmptyCoroutineContext): CoroutineScope =
    CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext.job) + context)

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientCoroutinesService = service()

    @JvmStatic
    fun getInstance(project: Project): HttpClientCoroutinesService = project.service()

    @JvmStatic
    fun scope(project: Project): CoroutineScope = getInstance(project).scope()
  }
}
