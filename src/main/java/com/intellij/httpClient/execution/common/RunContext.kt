package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.RestClientRequestProcessor
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionSettings
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Everything one run of a request needs: the request as written, who hears about the result, and
 * the scope the run lives in.
 */
class RunContext(
  val project: Project,
  val requestInfo: HttpRunRequestInfo,
  val processors: Array<out RestClientRequestProcessor>,
  val listener: RestClientResponseListener,
  val executionSettings: HttpRequestExecutionSettings?,
  val processHandler: HttpClientRequestProcessHandler?,
  val requestExecutionScope: CoroutineScope,
)
