/*
 * Registers URL path references on JavaScript expressions that pass URLs to HTTP clients:
 * arguments to fetch, axios and HTTP-method calls, axios baseURL settings, Request arguments and
 * url properties. Each pattern saves the whole URL expression under FULL_URL_EXPRESSION, so one
 * shared JSUrlPathReferenceProvider can build references from it. The injector turns expressions
 * into partially known strings and picks a root context from the detected scheme and method. For
 * calls on an axios.create result, a pattern condition also puts a base context built from its
 * baseURL under BASE_CONTEXT_PROVIDER.
 */
package com.intellij.javascript.microservices

import com.intellij.javascript.microservices.JSUrlPathReferenceProvider.Companion.BASE_CONTEXT_PROVIDER
import com.intellij.javascript.microservices.JSUrlPathReferenceProvider.Companion.FULL_URL_EXPRESSION
import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.patterns.JSElementPattern
import com.intellij.lang.javascript.patterns.JSPatterns.*
import com.intellij.lang.javascript.patterns.JSReferenceExpressionPattern
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.microservices.url.UrlConstants.HTTP_METHODS
import com.intellij.microservices.url.UrlConstants.HTTP_SCHEMES
import com.intellij.microservices.url.references.UrlPathContext.Companion.supportingSchemes
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.patterns.InitialPatternCondition
import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext

class JSUrlPathReferenceContributor : PsiReferenceContributor() {

  /**
   * Parses expressions with jsPksParser; the root context uses the detected schemes and method, or
   * HTTP_SCHEMES with no method when detection returns null.
   */
  private val injector: UrlPathReferenceInjector<JSExpression> =
    UrlPathReferenceInjector.forPartialStringFrom<JSExpression>(jsPksParser) {
      it.toPartiallyKnownString()
    }.withDefaultRootContextProviderFactory {
      val (schemes, method) = it.detectSchemeAndMethod() ?: (HTTP_SCHEMES to null)
      supportingSchemes(schemes, method)
    }

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // A single provider instance serves every JavaScript registration below; only the HTML pattern
    // uses its own provider.
    val provider = JSUrlPathReferenceProvider(injector)
    // Three alternatives: a first argument to fetch, axios, or a lowercase HTTP-method call
    // qualified by an axios.create result or a name starting with axios or $; a first argument to
    // any HTTP-method call that passes the slash check; or a literal inside an argument accepted
    // by isArgumentForUrlParameterCandidate.
    registrar.registerReferenceProvider(jsExpression().andOr(
      jsExpression().inside(false, jsArgument(jsReferenceExpression().andOr(
                                                jsReferenceExpression().withReferenceNames(*(HTTP_METHODS.map { it.lowercase() }.toTypedArray()))
                                                  .andOr(httpRequestWithContext("axios.create", "baseURL", HTTP_SCHEMES),
                                                         jsReferenceExpression().withNameStartingWith("axios"),
                                                         jsReferenceExpression().withNameStartingWith("$")),
                                                jsReferenceExpression().withQualifiedName("fetch"),
                                                jsReferenceExpression().withQualifiedName("axios")),
                                              0).save(FULL_URL_EXPRESSION), limitPattern),
      jsExpression().inside(false, jsArgument(jsReferenceExpression().withReferenceNames(*(HTTP_METHODS.map { it.lowercase() }.toTypedArray())), 0).save(FULL_URL_EXPRESSION), limitPattern).with(
        object : PatternCondition<JSExpression>("contains slash") {
          // Guards the unqualified HTTP-method case: get("/users") matches because its known text
          // contains "/", while get("users") or a fully unknown argument does not.
          override fun accepts(t: JSExpression, context: ProcessingContext?): Boolean {
            // Checks the saved full URL expression when present, otherwise the matched expression
            // itself.
            val jsExpression = context?.get(FULL_URL_EXPRESSION) as? JSExpression ?: t
            return jsExpression.toPartiallyKnownString()?.concatenationOfKnown?.contains("/") == true
          }
        }
      ),
      jsLiteralExpression().inside(false, jsArgumentForUrlParameter(), limitPattern).save(FULL_URL_EXPRESSION)
    ), provider)

    // Literals inside a value that asAssignedValue matches for baseURL with the given axios
    // qualifiers.
    registrar.registerReferenceProvider(
      jsLiteralExpression().inside(false, jsExpression().and(asAssignedValue("baseURL", "*", "axios", "axios.defaults")), limitPattern).save(FULL_URL_EXPRESSION), provider)

    // Literals inside a baseURL property of an object literal passed as the first argument to
    // axios.create or axios.
    registrar.registerReferenceProvider(
      jsLiteralExpression().inside(false,
        jsProperty().withName("baseURL").withParent(JSObjectLiteralExpression::class.java).inside(false, or(
          jsArgument(jsReferenceExpression().withQualifiedName("axios.create"), 0),
          jsArgument(jsReferenceExpression().withQualifiedName("axios"), 0)
        
        )), limitPattern).save(FULL_URL_EXPRESSION),
      provider
    )
    registrar.registerReferenceProvider(jsLiteralExpression(jsArgument(jsReferenceExpression().withQualifiedName("Request"), 0)).save(FULL_URL_EXPRESSION), provider)
    // The saved expression is the whole url property value, so a concatenation such as base + "/x"
    // is resolved as one URL.
    registrar.registerReferenceProvider(jsLiteral().inside(
                                          false, jsExpression().withParent(jsProperty().withName("url")).save(FULL_URL_EXPRESSION),
                                          limitPattern),
                                        provider)

    registrar.registerReferenceProvider(htmlUrlPathPattern, HtmlUrlPathReferenceContributor.OpenInBrowserUrlPathReferenceProvider())
  }

  /**
   * Matches a reference whose qualifier is initialized by a call to initializerCall, such as a
   * method call on a client built by axios.create, and adds a base context from that call's
   * options.
   */
  private fun httpRequestWithContext(
    initializerCall: String,
    contextFieldName: String,
    predefinedSchemes: List<String>
  )
    : JSReferenceExpressionPattern = jsReferenceExpression().with(
    object : PatternCondition<JSReferenceExpression>("JSReferenceExpression.contextualHttpResolve") {
      override fun accepts(t: JSReferenceExpression, context: ProcessingContext): Boolean {
        val declaration = (t.findQualifierInitializer() as? JSCallExpression)
        val initializerReference = declaration?.methodExpression as? JSReferenceExpression
        // The dotted name is split into parts, so "axios.create" is checked as axios then create.
        if (!JSSymbolUtil.isAccurateReferenceExpressionName(initializerReference, *initializerCall.split(".").toTypedArray()))
          return false
        val declarationObject = (declaration?.arguments?.getOrNull(0) as? JSObjectLiteralExpression)
        val baseUrlExpression = declarationObject?.findProperty(contextFieldName)?.value
        // Only a string literal method option is used; any other value leaves the method null.
        val method = (declarationObject?.findProperty("method")?.value as? JSLiteralExpression)?.stringValue
        if (baseUrlExpression != null) {
          val baseUrlValue = injector.toUrlPath(baseUrlExpression)
          if (baseUrlValue != null) {
            context.put(BASE_CONTEXT_PROVIDER, supportingSchemes(predefinedSchemes, method).subContext(baseUrlValue))
          }
        }
        // Still accepts when there is no baseURL or it cannot become a URL path; only the base
        // context is then left unset.
        return true
      }
    })

  /**
   * Wraps isArgumentForUrlParameterCandidate as a pattern so it can be used with inside();
   * non-JSExpression objects are rejected.
   */
  private fun jsArgumentForUrlParameter(): JSElementPattern.Capture<JSExpression> {
    val cClass = JSExpression::class.java
    return JSElementPattern.Capture(object : InitialPatternCondition<JSExpression>(cClass) {
      override fun accepts(o: Any?, context: ProcessingContext): Boolean {
        return o is JSExpression && isArgumentForUrlParameterCandidate(o)
      }
    })
  }

}
