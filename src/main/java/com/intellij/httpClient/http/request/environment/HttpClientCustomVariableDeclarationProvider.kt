package com.intellij.httpClient.http.request.environment

import com.intellij.psi.PsiElement

/**
 * Supplies variables declared outside the environment files (for example set by response handler
 * scripts) that are visible from a place in a .http file.
 */
interface HttpClientCustomVariableDeclarationProvider {
  fun getCustomVariablesFromContext(context: PsiElement): Iterable<HttpClientCustomVariable>
}
