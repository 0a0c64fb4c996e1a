/*
 * Checks how a Postman digest auth setting becomes a pre-request script for the HTTP client, by
 * searching the generated script text for expected fragments.
 */
package com.intellij.httpClient.postman.converter.auth.digest

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DigestScriptProviderTest {
  /**
   * Builds header attributes from RFC 2617's example values. Only the password varies, so each
   * test can pick a literal value or an environment placeholder.
   */
  private fun attributes(password: String) = HeaderAttributes(
    username = HeaderAttribute("username", "Mufasa"),
    realm = HeaderAttribute("realm", "testrealm@host.com"),
    password = HeaderAttribute("password", password),
    nonce = HeaderAttribute("nonce", "dcd98b7102dd2f0e8b11d0f600bfb0c093"),
    nonceCount = HeaderAttribute("nonceCount", "00000001"),
    clientNonce = HeaderAttribute("clientNonce", "0a4f113b"),
    qop = HeaderAttribute("qop", "auth"),
    method = HeaderAttribute("method", "GET"),
    digestURI = HeaderAttribute("uri", "/dir/index.html"),
  )

  // A Postman digest auth becomes a pre-request script; with literal values the response of
  // RFC 2617's example is also computed at conversion.
  @Test
  fun `digest auth becomes a pre-request script with the computed response`() {
    // scriptBody is a list of lines, joined so the script can be searched as one text.
    val script = buildPreScript(attributes("Circle Of Life"), AlgorithmType.MD5).scriptBody.joinToString("\n")
    assertTrue(script.contains("const HA1 = crypto.md5().updateWithText(`Mufasa:testrealm@host.com:Circle Of Life`).digest().toHex()"), script)
    assertTrue(script.contains("request.variables.set(\"response\", response)"), script)
    assertTrue(script.contains("6629fae49393a05397450978507c4ef1"), script)
  }

  @Test
  fun `a value from the environment is read at run time and nothing is computed`() {
    // The {{secret}} placeholder turns into a run-time read from request.environment, and the hash
    // input interpolates that variable. With the password unknown at conversion, the example
    // response must not appear.
    val script = buildPreScript(attributes("{{secret}}"), AlgorithmType.MD5).scriptBody.joinToString("\n")
    assertTrue(script.contains("const password = request.environment.get(\"secret\")"), script)
    assertTrue(script.contains("Mufasa:testrealm@host.com:\${password}"), script)
    assertFalse(script.contains("6629fae49393a05397450978507c4ef1"), script)
  }
}
