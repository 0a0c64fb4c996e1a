/*
 * Gathers the custom variable declarations that every registered provider extension gives for a
 * PSI context and keeps those whose name matches. The sequence is lazy, so providers are queried
 * again each time the result is iterated.
 */
@file:JvmName("HttpClientCustomVariableDeclarationProviders")

package com.intellij.httpClient.http.request.environment

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

private val EP_NAME = ExtensionPointName<HttpClientCustomVariableDeclarationProvider>("com.intellij.httpClient.customVariableDeclarationProvider")

fun getAllCustomDeclarationForContext(variableName: String, context: PsiElement): Iterable<HttpClientCustomVariable> {
  return EP_NAME.extensionList.asSequence()
    .flatMap { it.getCustomVariablesFromContext(context) }
    .filter { it.name == variableName }
    .asIterable()
}
