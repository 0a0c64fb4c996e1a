/*
 * Carries either a decline reason or a response body for one completion request.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.ml.llm.completion.inline.Decision.DeclineReason

internal class CompletionResponse(val absenceReason: DeclineReason?, val body: ResponseBody?)
