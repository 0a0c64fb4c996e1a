package com.intellij.httpClient.postman.converter.auth.digest

/**
 * Writes the script call that hashes a JS template string with [cryptoFunction] (e.g. `crypto.md5()`).
 */
class DigestScriptBuilder(private val cryptoFunction: String) {
  fun buildFunction(templateText: String): String =
    "$cryptoFunction.updateWithText(`$templateText`).digest().toHex()"
}
