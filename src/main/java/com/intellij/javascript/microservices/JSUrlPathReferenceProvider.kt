/*
 * Produces URL path references for a JavaScript expression that the registering pattern saved into
 * the processing context under FULL_URL_EXPRESSION. Full-URL references are always built first.
 * When they lack a consistent full URL and the expression has no complete scheme, path references
 * rooted in a scheme and method context are appended to them.
 */
package com.intellij.javascript.microservices

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

/**
 * Referencing to a url or path klass element.
 * That version supports BOTH full URL and context-aware URL reference provider chain detection.
 */
class JSUrlPathReferenceProvider(private val urlPathReferenceInjector: UrlPathReferenceInjector<JSExpression>) : PsiReferenceProvider() {

  companion object {
    val FULL_URL_EXPRESSION: Key<JSExpression> = Key.create("FULL_URL_EXPRESSION")
    val BASE_CONTEXT_PROVIDER: Key<UrlPathContext> = Key.create("BASE_CONTEXT_PROVIDER")
  }

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    // If the pattern saved no expression under this key, no references are produced.
    val jsExpressionForFullUrl = context.get(FULL_URL_EXPRESSION) ?: return PsiReference.EMPTY_ARRAY
    val fullReferences = urlPathReferenceInjector.buildFullUrlReference(jsExpressionForFullUrl, element)
    if (!UrlPathReferenceInjector.hasConsistentFullUrl(fullReferences) && !urlPathReferenceInjector.hasCompleteScheme(jsExpressionForFullUrl)) {
      val defaultSchemes = urlPathReferenceInjector.defaultRootContextProvider(jsExpressionForFullUrl).schemes
      // A context stored under BASE_CONTEXT_PROVIDER takes precedence; otherwise a detected HTTP
      // method narrows the default schemes, and when detection finds nothing a null method is
      // passed.
      val urlPathContextProvider = context.get(BASE_CONTEXT_PROVIDER) ?:
        detectSchemeAndMethod(jsExpressionForFullUrl).let { schemeAndMethod ->
          UrlPathContext.supportingSchemes(defaultSchemes, schemeAndMethod?.second)
        }
      return fullReferences + urlPathReferenceInjector.buildReferences(jsExpressionForFullUrl).withRootContextProvider(urlPathContextProvider).forPsiElement(element)
    }
    return fullReferences
  }

}
