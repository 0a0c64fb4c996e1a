/*
 * Generates the pre-request JavaScript that computes an HTTP Digest response for a converted
 * Postman request, and also computes the same digest in Kotlin. buildPreScript picks the script
 * hash call and the matching MessageDigest algorithm. build then writes HA1, HA2 and the response
 * into one StringBuilder. Each attribute passes through getVariable, which either inlines its
 * literal value or first appends a declaration that reads it from the request environment, so each
 * declaration lands above the hash line that uses it.
 */
package com.intellij.httpClient.postman.converter.auth.digest

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript
import java.security.MessageDigest

fun buildPreScript(
  attributes: HeaderAttributes,
  algorithm: AlgorithmType,
): HttpScript {
  // MD5 and MD5-sess share one hash, as do SHA-256 and SHA-256-sess; the session variants differ
  // only in how getHA1 builds HA1.
  val (cryptoFn, digestAlg) = when (algorithm) {
    AlgorithmType.MD5, AlgorithmType.MD5_SESS -> "crypto.md5()" to "MD5"
    AlgorithmType.SHA256, AlgorithmType.SHA256_SESS -> "crypto.sha256()" to "SHA-256"
  }
  val digestScriptBuilder = DigestScriptBuilder(cryptoFn)
  val digestCalculator = DigestCalculator(MessageDigest.getInstance(digestAlg))
  val scriptLines = build(attributes, digestScriptBuilder, digestCalculator, algorithm)
  return HttpScript(scriptLines, runForSubrequests = true, canModifyRequest = false)
}

private fun build(
  attributes: HeaderAttributes,
  digestScriptBuilder: DigestScriptBuilder,
  digestCalculator: DigestCalculator,
  algorithm: AlgorithmType,
): List<String> {
  val qop = attributes.qop
  val qopType = toQopType(qop)

  val scriptBuilder = StringBuilder()

  // HA1 and HA2 are built before the response because getHA1 and getHA2 may append environment
  // declarations and the HA1_1 constant, which must come before the const HA1 and const HA2 lines
  // that use them.
  val ha1Result = getHA1(attributes, digestScriptBuilder, scriptBuilder, algorithm, digestCalculator)
  scriptBuilder.append("const HA1 = ${ha1Result.scriptCode}").append("\n")
  val ha2Result = getHA2(attributes, digestScriptBuilder, digestCalculator, scriptBuilder, qopType)
  scriptBuilder.append("const HA2 = ${ha2Result.scriptCode}").append("\n")

  val ha1TemplateCall = "HA1".asJsTemplate()
  val ha2TemplateCall = "HA2".asJsTemplate()
  val nonce = attributes.nonce
  val nonceCall = scriptBuilder.getVariable(nonce)
  // With qop auth or auth-int the response hashes HA1:nonce:nc:cnonce:qop:HA2, and with any other
  // qop type it hashes HA1:nonce:HA2. Environment-sourced parts appear as placeholders such as
  // ${nonce}, while the Kotlin calculation receives the raw attributes.
  val response: CryptoResult =
    if (qopType == QopType.AUTH || qopType == QopType.AUTH_INT) {
      val nonceCount = attributes.nonceCount
      val cNonce = attributes.clientNonce
      val qopCall = scriptBuilder.getVariable(qop)
      val nonceCountCall = scriptBuilder.getVariable(nonceCount)
      val cNonceCall = scriptBuilder.getVariable(cNonce)
      val script = digestScriptBuilder.buildFunction(
        "$ha1TemplateCall" +
        ":" + nonceCall +
        ":" + nonceCountCall +
        ":" + cNonceCall +
        ":" + qopCall +
        ":" + ha2TemplateCall
      )
      CryptoResult(
        digestCalculator.calculateResponse(
          ha1Result.calculationResult,
          ha2Result.calculationResult,
          nonce,
          nonceCount,
          cNonce,
          qop
        ),
        script
      )
    }
    else {
      val script = digestScriptBuilder.buildFunction("$ha1TemplateCall:$nonceCall:$ha2TemplateCall")
      CryptoResult(
        digestCalculator.calculateResponse(ha1Result.calculationResult, ha2Result.calculationResult,
                                           nonce
        ), script
      )
    }

  scriptBuilder.append("const response = ${response.scriptCode}").append("\n")
  scriptBuilder.append("request.variables.set(\"response\", response)").append("\n")

  // A non-null calculated response is appended as a message; when the calculator returned null, a
  // note asking to specify the environment is appended instead.
  response.calculationResult?.let { result ->
    if (scriptBuilder.append(RestClientBundle.message("http.client.postman.converter.convert.script.calculated", result)) == null) {
      scriptBuilder.append(RestClientBundle.message("http.client.postman.converter.convert.script.specify.env"))
    }
  } ?: run {
    scriptBuilder.append(RestClientBundle.message("http.client.postman.converter.convert.script.specify.env"))
  }
  // The auth branch above was chosen at conversion time from toQopType, so an environment-sourced
  // qop gets an extra note.
  if (qop.isFromEnv()) {
    scriptBuilder.append("\n").append(RestClientBundle.message("http.client.postman.converter.convert.script.specify.qop"))
  }

  return scriptBuilder.toString().lines()
}

private fun getHA2(
  attributes: HeaderAttributes,
  digestScriptBuilder: DigestScriptBuilder,
  digestCalculator: DigestCalculator,
  builder: StringBuilder,
  qopType: QopType,
): CryptoResult {
  val method = attributes.method
  val uri = attributes.digestURI

  val methodVariable = builder.getVariable(method)
  val uriVariable = builder.getVariable(uri)
  // For auth-int, HA2 is H(method:uri:H(body)), and the script inlines the empty-string hash call
  // as a ${...} placeholder; otherwise HA2 is H(method:uri).
  val md5a2: CryptoResult =
    if (qopType == QopType.AUTH_INT) {
      // the request body is hashed as an empty string
      val emptyHashScript = digestScriptBuilder.buildFunction("").asJsTemplate()
      CryptoResult(
        digestCalculator.calculateHA2(method, uri, ""),
        scriptCode = digestScriptBuilder.buildFunction(methodVariable + ":" + uriVariable + ":" + emptyHashScript)
      )
    }
    else {
      CryptoResult(
        calculationResult = digestCalculator.calculateHA2(method, uri),
        scriptCode = digestScriptBuilder.buildFunction(methodVariable + ":" + uriVariable)
      )
    }
  return md5a2
}

private fun getHA1(
  attributes: HeaderAttributes,
  digestScriptBuilder: DigestScriptBuilder,
  builder: StringBuilder,
  algorithm: AlgorithmType,
  digestCalculator: DigestCalculator,
): CryptoResult {
  val username = attributes.username
  val realm = attributes.realm
  val password = attributes.password
  val usernameValue = builder.getVariable(username)
  val realmValue = builder.getVariable(realm)
  val passwordValue = builder.getVariable(password)
  val unspecifiedHA1Text = usernameValue + ":" + realmValue + ":" + passwordValue
  // For the -sess algorithms, the plain H(user:realm:password) is stored in a separate HA1_1
  // constant and HA1 becomes H(${HA1_1}:nonce:cnonce); the calculator also receives the nonce and
  // client nonce.
  val md5a1: CryptoResult =
    if (algorithm == AlgorithmType.SHA256_SESS || algorithm == AlgorithmType.MD5_SESS) {
      val unspecifiedHA1 = digestScriptBuilder.buildFunction(unspecifiedHA1Text)
      val unspecifiedNonce = "HA1_1"
      builder.append(unspecifiedNonce.asVariable(unspecifiedHA1)).append("\n")
      val nonce = attributes.nonce
      val nonceValue = builder.getVariable(nonce)
      val clientNonce = attributes.clientNonce
      val clientNonceValue = builder.getVariable(attributes.clientNonce)
      val script = digestScriptBuilder.buildFunction(unspecifiedNonce.asJsTemplate() + ":" + nonceValue + ":" + clientNonceValue)
      CryptoResult(
        digestCalculator.calculateHA1(username, realm, password, true, nonce, clientNonce),
        script
      )
    }
    else {
      val hash = digestScriptBuilder.buildFunction(unspecifiedHA1Text)
      CryptoResult(digestCalculator.calculateHA1(username, realm, password), hash)
    }
  return md5a1
}

/**
 * Returns the text to splice into a hash expression. For a literal attribute that is its value.
 * For an environment attribute with key nonce and environment name myNonce, it appends const nonce
 * = request.environment.get("myNonce") to the receiver and returns ${nonce}.
 */
private fun StringBuilder.getVariable(attribute: HeaderAttribute): String =
  if (attribute.isFromEnv()) {
    append(getFromEnv(attribute.key, attribute.valueName))
    append("\n")
    attribute.key.asJsTemplate()
  }
  else {
    attribute.value
  }

private fun String.asVariable(value: String): String =
  "const $this = $value"

private fun String.asJsTemplate(): String =
  "\${$this}"

private fun getFromEnv(variableName: String, envVariableName: String): String =
  variableName.asVariable("request.environment.get(\"$envVariableName\")")

/**
 * Renders each byte as two lowercase hex digits with no separator, so bytes 0x0a and 0x1f give
 * "0a1f".
 */
internal fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
