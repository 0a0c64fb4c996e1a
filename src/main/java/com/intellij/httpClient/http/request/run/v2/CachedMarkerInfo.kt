/*
 * Pairs a run line marker with a smart pointer to its request and the time it was added.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer

internal data class CachedMarkerInfo(
  val pointer: SmartPsiElementPointer<HttpRequest>,
  val marker: HttpRequestRunLineMarkerV2,
  val addingTime: Long
)
