/*
 * Runs once a documentation request has been sent and logs the request body against the activity,
 * target element and language captured at construction, where the element and language may be
 * null.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.lang.Language
import com.intellij.ml.llm.core.models.requestResponse.LLMBaseRequest
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.psi.PsiElement

internal class WriteDocumentationTaskOnSentClosure(
  private val activity: CompositeStatisticsIdeActivity,
  private val documentationTarget: PsiElement?,
  private val language: Language?
) : (LLMBaseRequest<*>) -> Unit {
  override fun invoke(request: LLMBaseRequest<*>) {
    CommonLoggerService.getInstance()
      .logDocumentationGenerationRequestSent(activity, request.body, documentationTarget, language)
  }
}
