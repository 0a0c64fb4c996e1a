/*
 * Bundles a request's smart pointer with a text range and its run line marker.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPsiElementPointer

data class NewMarkerInfo(val pointer: SmartPsiElementPointer<HttpRequest>, val range: TextRange, val marker: HttpRequestRunLineMarkerV2)
