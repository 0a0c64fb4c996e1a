/*
 * Offers JSONPath injection for a JavaScript string literal only when it is the second argument of
 * a call named by JSON_PATH_FUNCTION, and that call resolves to exactly one TypeScript function
 * declared in http-client.common.d.ts; every other element gets null.
 */
package com.intellij.httpClient.injection.javaScript

import com.intellij.jsonpath.JsonPathLanguage
import com.intellij.lang.injection.general.Injection
import com.intellij.lang.injection.general.LanguageInjectionContributor
import com.intellij.lang.injection.general.SimpleInjection
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost

/**
 * Injects JSONPath into the second argument of jsonPath calls. For example:
 * `jsonPath(response.parsedBody, "$..id")`.
 */
internal class HttpClientHandlerJsonPathInjectionContributor : LanguageInjectionContributor {
  override fun getInjection(context: PsiElement): Injection? {
    if(context !is JSLiteralExpression || context !is PsiLanguageInjectionHost) return null
    val argumentList = context.parent as? JSArgumentList ?: return null
    // getOrNull keeps a one-argument call from throwing, and a literal in the first or any later
    // argument is rejected.
    if(argumentList.arguments.getOrNull(1) != context) return null

    val call = argumentList.parent as? JSCallExpression ?: return null
    val reference = call.methodExpression as? JSReferenceExpression ?: return null
    if(reference.referenceName != JSON_PATH_FUNCTION) return null

    // Zero or several resolve results give null, and a single result must be a TypeScript
    // function.
    val resolvedFunction = reference.multiResolve(false).singleOrNull()?.element as? TypeScriptFunction ?: return null
    if(resolvedFunction.containingFile !is JSFile || resolvedFunction.containingFile.name != "http-client.common.d.ts") return null
    return SimpleInjection(JsonPathLanguage, "", "", null)
  }
}
