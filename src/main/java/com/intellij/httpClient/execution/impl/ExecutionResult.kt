/*
 * Bundles a sent request with its response. The internal typed form also records when sending
 * started, while RequestExecutionResult keeps only the request and the response.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse

/**
 * A sent request, its response and when sending started.
 */
internal data class ExecutionResult<RequestType : CommonClientRequest>(
  val request: RequestType,
  val response: CommonClientResponse,
  val requestStartTime: Long,
)

data class RequestExecutionResult(val request: CommonClientRequest, val response: CommonClientResponse)
