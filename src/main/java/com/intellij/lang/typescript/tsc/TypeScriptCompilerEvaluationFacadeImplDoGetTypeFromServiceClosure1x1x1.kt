/*
 * Handles a language-service answer to an element-type request. It gets the project's evaluation
 * facade, deserializes the answer's "body" object through it, and attaches the requested element
 * as the type's source when the converted type has none. It returns null when the facade is
 * unavailable, which is logged as an error, or when the answer has no body.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.psi.PsiElement

internal class TypeScriptCompilerEvaluationFacadeImplDoGetTypeFromServiceClosure1x1x1(
  private val facadeImpl: TypeScriptCompilerEvaluationFacadeImpl,
  private val element: PsiElement,
) : suspend (JSLanguageServiceAnswer) -> JSType? {

  override suspend fun invoke(answer: JSLanguageServiceAnswer): JSType? {
    // A null facade means compiler evaluation is off for this project.
    val evaluationFacade = TypeScriptCompilerEvaluationFacade.getInstance(facadeImpl.project)
    if (evaluationFacade == null) {
      TypeScriptCompilerEvaluationFacadeImpl.LOG.error("TypeScript compiler evaluation is disabled, TypeScriptCompilerService.getElementType should not be used outside of it")
      return null
    }
    val body = answer.element.getAsJsonObject("body") ?: return null
    var deserialized = evaluationFacade.deserializeType(body)
    // Only a missing source is filled in: a source element set during conversion is kept.
    if (deserialized != null && deserialized.sourceElement == null) {
      deserialized = deserialized.withNewSource(JSTypeSourceFactory.createTypeSource(element, true))
    }
    return deserialized
  }
}
