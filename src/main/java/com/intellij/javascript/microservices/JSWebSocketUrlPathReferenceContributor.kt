/*
 * Registers URL path references for the first argument of a WebSocket(...) call, using a
 * partial-string injector limited to WebSocket schemes.
 */
package com.intellij.javascript.microservices

import com.intellij.lang.javascript.patterns.JSPatterns
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

class JSWebSocketUrlPathReferenceContributor : PsiReferenceContributor() {

  private val injector: UrlPathReferenceInjector<JSExpression> =
    UrlPathReferenceInjector.forPartialStringFrom<JSExpression>(jsPksParser) { host -> host.toPartiallyKnownString() }
      .withSchemesSupport(UrlConstants.WS_SCHEMES)

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // The first argument is saved under FULL_URL_EXPRESSION, which the provider requires, and the
    // upward search for it stops at elements matching limitPattern.
    val urlPattern = JSPatterns.jsExpression().inside(false, JSPatterns.jsArgument(
      JSPatterns.jsReferenceExpression().withQualifiedName("WebSocket"), 0
    ).save(JSUrlPathReferenceProvider.FULL_URL_EXPRESSION), limitPattern)
    registrar.registerReferenceProvider(urlPattern, JSUrlPathReferenceProvider(injector))
  }

}
