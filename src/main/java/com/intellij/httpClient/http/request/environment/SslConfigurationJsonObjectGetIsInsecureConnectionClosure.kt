/*
 * Inverts verifyHostCertificate into an insecure flag: true gives false, false gives true, and an
 * absent literal gives false.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.json.psi.JsonBooleanLiteral

internal object SslConfigurationJsonObjectGetIsInsecureConnectionClosure : (JsonBooleanLiteral?) -> Boolean {
  override fun invoke(insecureBoolean: JsonBooleanLiteral?): Boolean = insecureBoolean?.value?.not() ?: false
}
