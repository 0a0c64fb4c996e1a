/*
 * Makes each HttpScriptBody a JavaScript injection host over its full text, with no prefix or
 * suffix, so the handler script is parsed and edited as JavaScript.
 */
package com.intellij.httpClient.injection.javaScript

import com.intellij.httpClient.http.request.psi.HttpScriptBody
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/**
 * Injects JavaScript into the inline scripts of pre-request and response handlers: `< {% ... %}` and `> {% ... %}`.
 */
internal class HttpClientHandlerScriptInjector : MultiHostInjector {
  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    // elementsToInjectIn limits calls to this type, so the check mainly narrows the type for the
    // range below.
    if (context !is HttpScriptBody) return
    registrar.startInjecting(JavascriptLanguage.INSTANCE).addPlace(null, null, context, TextRange(0, context.textLength)).doneInjecting()
  }

  override fun elementsToInjectIn(): List<Class<out PsiElement>> = listOf(HttpScriptBody::class.java)
}
