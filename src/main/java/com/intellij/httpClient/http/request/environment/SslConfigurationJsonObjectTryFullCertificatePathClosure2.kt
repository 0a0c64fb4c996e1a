/*
 * Reads a path string from a literal and keeps the literal as the element to report errors at.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.json.psi.JsonStringLiteral

internal object SslConfigurationJsonObjectTryFullCertificatePathClosure2 : (JsonStringLiteral) -> PsiData<String> {
  override fun invoke(string: JsonStringLiteral): PsiData<String> = PsiData(string.value, string)
}
