/*
 * Ties a run line marker to the range highlighter showing it and to a smart pointer to its
 * request.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.psi.SmartPsiElementPointer

internal data class CurrentMarkerInfo(
  val pointer: SmartPsiElementPointer<HttpRequest>,
  val rangeHighlighter: RangeHighlighter,
  val marker: HttpRequestRunLineMarkerV2
)
