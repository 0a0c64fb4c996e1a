/*
 * Function object that returns the tooltip text of the action-provider strategy given at
 * construction, reading it again on each call.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.httpClient.http.request.run.HttpRequestActionsProvider.HttpRequestActionsProviderStrategy

internal class HttpRequestRunLineMarkerV2HighlightingPassDoCollectInformationClosure3(private val strategy: HttpRequestActionsProviderStrategy) : () -> String {
  override fun invoke(): String = strategy.tooltip
}
