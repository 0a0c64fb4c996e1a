/*
 * Names and the replaced range for the method template: the method's range inside its request,
 * extended by one trailing character.
 */
@file:JvmName("HttpMethodChooserKt")

package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.util.TextRange

internal const val VARIABLE_NAME = "VARIABLE"
internal const val COMMAND_NAME = "Choose.Method"

internal fun getMethodTextRange(request: HttpRequest): TextRange {
  return request.method?.textRangeInParent?.grown(1) ?: TextRange.EMPTY_RANGE
}
