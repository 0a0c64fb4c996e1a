/*
 * Declares the "http.client.execution" usage group, version 1, with four counter events that
 * callers log through the public fields. The request event records the method from a fixed list
 * plus whether pre-request and response handlers were present. The OAuth2 event records one flow
 * type and one outcome from the two enums. The last two events carry no fields.
 */
package com.intellij.httpClient.http.request.run.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

/**
 * Usage events of running requests: the request sent, OAuth2 flows and the response views opened.
 */
internal class HttpClientExecutionUsageCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  enum class OAuth2ExecutionTypes { UNDEFINED, USE_EXISTING, REFRESH, AUTHORIZATION_CODE, IMPLICIT, PASSWORD, CLIENT_CREDENTIALS }

  enum class OAuth2ExecutionStatus {
    SUCCESS, CONFIGURATION_FAILED, TOKEN_REQUEST_FAILED, BROWSER_CLOSED, BROWSER_LOADING_PAGE_ERROR, BROWSER_PROTOCOL_ERROR
  }

  companion object {
    private val GROUP = EventLogGroup("http.client.execution", 1)

    /**
     * The allowed list includes WEBSOCKET, GRAPHQL and GRPC next to the HTTP methods.
     */
    @JvmField
    val REQUEST_EXECUTION_EVENT_ID = GROUP.registerEvent(
      "request.executed",
      EventFields.String("method", listOf("GET", "POST", "PUT", "DELETE", "PATCH", "HEAD", "OPTIONS", "TRACE", "CONNECT", "WEBSOCKET", "GRAPHQL", "GRPC")),
      EventFields.Boolean("pre_request_handler"),
      EventFields.Boolean("response_handler"))

    /**
     * The values recorded for type and status are limited to the constants of the two enums above.
     */
    @JvmField
    val OAUTH2_USED_EVENT_ID = GROUP.registerEvent(
      "oauth2.used",
      EventFields.Enum<OAuth2ExecutionTypes>("type"),
      EventFields.Enum<OAuth2ExecutionStatus>("status"))

    /**
     * Counts each time the auth log is opened from the console.
     */
    @JvmField
    val AUTH_LOG_FROM_CONSOLE_OPENED_EVENT_ID = GROUP.registerEvent("auth.log.from.console.opened")

    /**
     * Counts each time the HTML preview is opened.
     */
    @JvmField
    val HTML_PREVIEW_OPENED_EVENT_ID = GROUP.registerEvent("html.preview.opened")
  }
}
