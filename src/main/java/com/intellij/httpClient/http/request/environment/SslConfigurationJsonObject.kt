/*
 * Reads the SSL section of an HTTP client environment JSON object and turns it into an
 * SslConfiguration, or into an error message tied to the JSON element at fault. parseConfiguration
 * drives the work: it reads the SSL object, then the certificate, the private key, the insecure
 * flag and the passphrase flag in that order, and whenError returns the first error it meets. A
 * certificate or key may be given as a plain path string or as an object with a path and an
 * optional format. Both forms resolve the path to an existing file and then take or guess the
 * format. Whether a certificate is present is passed on to the key and passphrase checks, because
 * either one without a certificate is rejected.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.ssl.CertificateFormat
import com.intellij.httpClient.execution.ssl.PrivateKeyFormat
import com.intellij.httpClient.execution.ssl.SslCertificate
import com.intellij.httpClient.execution.ssl.SslCertificatePrivateKey
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.execution.ssl.SslConfigurationContext
import com.intellij.httpClient.execution.ssl.SslErrorDescriptor
import com.intellij.httpClient.execution.ssl.SslFilesFormatGuessStrategy
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.get
import com.intellij.httpClient.executor.util.nonNull
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.toSuccessOr
import com.intellij.httpClient.executor.util.whenError
import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.ex.temp.TempFileSystem
import com.intellij.psi.PsiElement
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension

internal class SslConfigurationJsonObject(
  envJson: JsonObject,
  internal val pathResolveHints: List<String>,
  isScratch: Boolean,
) : EnvironmentJsonObjectDataExtractor<SslConfiguration>(envJson, isScratch) {

  override fun extractConfiguration(): SslConfiguration? {
    // Errors are converted by SslConfigurationJsonObjectExtractConfigurationClosure before get()
    // unwraps the result.
    return parseConfiguration().mapError(SslConfigurationJsonObjectExtractConfigurationClosure).get()
  }

  private fun parseConfiguration(): PartialResult.ConcreteResult<SslConfiguration?, ErrorMessage> {
    // If the SSL configuration key is missing, the result is a null success, so an environment
    // without SSL settings is valid rather than an error.
    val json = envJson[HttpRequestEnvironmentSslConfigUtil.SSL_CONFIGURATION].whenError { return it } ?: return nullSuccess()
    val certificate = getCertificate(json).whenError { return it }
    // Only the presence of a certificate matters to the key and passphrase checks, not its
    // content.
    val privateKey = getPrivateKey(json, certificate != null).whenError { return it }
    val isInsecure = getIsInsecureConnection(json).whenError { return it }
    // The passphrase step runs last, and its success value is mapped into the configuration;
    // getPositionPrefix records where each element sits so that later SSL errors can name the
    // location.
    return getPassphrase(json, certificate != null).map { withPassphrase ->
      val configurationContext = JsonSslConfigurationContext(
        getPositionPrefix(json),
        certificate?.psi?.let { getPositionPrefix(it) },
        privateKey?.psi?.let { getPositionPrefix(it) },
      )
      SslConfiguration.create(
        certificate?.data,
        privateKey?.data,
        isInsecure,
        configurationContext,
        withPassphrase,
      )
    }
  }

  private fun getCertificate(json: JsonObject): PartialResult.ConcreteResult<PsiData<SslCertificate>?, ErrorMessage> {
    val certificateValue = json[HttpRequestEnvironmentSslConfigUtil.CERTIFICATE].whenError { return it }
    // A value that is neither an object nor a string literal reaches error(), which throws
    // IllegalStateException.
    return when (certificateValue) {
      null -> nullSuccess()
      is JsonObject -> {
        tryFullCertificate(certificateValue).map(SslConfigurationJsonObjectGetCertificateClosure(certificateValue))
      }
      is JsonStringLiteral -> {
        tryCertificateWithInlinedPath(certificateValue).map(SslConfigurationJsonObjectGetCertificateClosure2(certificateValue))
      }
      else -> error("Cannot be here")
    }
  }

  private fun getPrivateKey(json: JsonObject, hasCertificate: Boolean): PartialResult.ConcreteResult<PsiData<SslCertificatePrivateKey>?, ErrorMessage> {
    val privateKeyValue = json[HttpRequestEnvironmentSslConfigUtil.KEY].whenError { return it }
    val result: PartialResult.ConcreteResult<PsiData<SslCertificatePrivateKey>?, ErrorMessage> = when (privateKeyValue) {
      null -> nullSuccess()
      is JsonStringLiteral -> tryPrivateKeyInlinedPath(privateKeyValue).map(SslConfigurationJsonObjectGetPrivateKeyKeyClosure(privateKeyValue))
      is JsonObject -> tryFullPrivateKey(privateKeyValue).map(SslConfigurationJsonObjectGetPrivateKeyKeyClosure2(privateKeyValue))
      else -> error("Cannot be here")
    }
    // This check runs only when the key parsed successfully; a failed key result is returned
    // unchanged.
    if (!hasCertificate && result is PartialResult.Success) {
      val keyResult = result.result
      if (keyResult != null) {
        // For example, a key set to "client.key" with no certificate fails here, and the error is
        // anchored on the key's PSI element.
        return ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.key.without.cert.error"), keyResult.psi).toError()
      }
    }
    return result
  }

  private fun getIsInsecureConnection(json: JsonObject): PartialResult.ConcreteResult<Boolean, ErrorMessage> {
    // There is no early return through whenError here; the lookup result itself is mapped to the
    // Boolean flag.
    val isInsecureProperty = json[HttpRequestEnvironmentSslConfigUtil.INSECURE_CONNECTION]
    return isInsecureProperty.map(SslConfigurationJsonObjectGetIsInsecureConnectionClosure)
  }

  private fun getPassphrase(
    json: JsonObject,
    hasCertificate: Boolean,
  ): PartialResult.ConcreteResult<(suspend () -> String?)?, ErrorMessage> {
    val hasPassphraseProperty = json[HttpRequestEnvironmentSslConfigUtil.HAS_CERTIFICATE_PASSPHRASE].whenError { return it }
    // Only a literal true turns the passphrase on; a missing property or false gives a null
    // success.
    if (hasPassphraseProperty?.value != true) return nullSuccess()
    if (!hasCertificate) {
      return ErrorMessage(
        RestClientBundle.message("http.request.env.ssl.conf.has.passphrase.and.has.not.certificate.error"),
        hasPassphraseProperty,
      ).toError()
    }
    // The secret is wrapped in a suspend lambda, so passphraseSecret runs only when the lambda is
    // invoked, not while the JSON is parsed.
    return suspend { passphraseSecret(json.project) }.toSuccess()
  }

  private fun tryFullCertificate(certificateObject: JsonObject): PartialResult.ConcreteResult<SslCertificate, ErrorMessage> {
    // A missing path gives an error anchored on the whole certificate object. Otherwise the path
    // string is resolved to an existing file, and its PSI element is kept so that format errors
    // can point at it.
    val path = certificateObject[HttpRequestEnvironmentSslConfigUtil.PATH].nonNull {
      ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.cert.obj.has.not.path.error"), certificateObject)
    }.map(SslConfigurationJsonObjectTryFullCertificatePathClosure2)
      .flatMap { it.data.toExistingPath(it.psi).map(SslConfigurationJsonObjectTryFullCertificatePathClosure3x1(it)) }
      .whenError { return it }
    val formatProperty = certificateObject[HttpRequestEnvironmentSslConfigUtil.FORMAT].whenError { return it }
    val certificateFormat =
      if (formatProperty != null) {
        // An explicit format must exactly equal a CertificateFormat constant name, and string
        // equality here is case-sensitive. The error message lists every allowed name.
        CertificateFormat.values().firstOrNull { it.name == formatProperty.value }.toSuccessOr {
          ErrorMessage(
            RestClientBundle.message(
              "http.request.env.ssl.conf.unknown.format.error",
              formatProperty.value,
              CertificateFormat.values().joinToString(transform = SslConfigurationJsonObjectTryFullCertificateClosure3x1),
            ),
            formatProperty,
          )
        }
      }
      else {
        // With no format given, the format is guessed from the resolved file. If guessing fails,
        // the error reports the file extension and guessExplanation.
        CertificateFormat.guessFormat(path.data).toSuccessOr {
          ErrorMessage(
            RestClientBundle.message(
              "http.request.env.ssl.conf.guess.format.from.extension.error",
              path.data.extension,
              CertificateFormat.guessExplanation,
            ),
            path.psi,
          )
        }
      }
    // The resolved path and the chosen format are combined into the SslCertificate.
    return certificateFormat.map(SslConfigurationJsonObjectTryFullCertificateClosure4(path))
  }

  private fun tryCertificateWithInlinedPath(literal: JsonStringLiteral): PartialResult.ConcreteResult<SslCertificate, ErrorMessage> {
    return extractInlinedPath(literal, CertificateFormat, ::SslCertificate)
  }

  private fun tryFullPrivateKey(keyObject: JsonObject): PartialResult.ConcreteResult<SslCertificatePrivateKey, ErrorMessage> {
    // This follows the same steps as tryFullCertificate, but checks the format against
    // PrivateKeyFormat.
    val path = keyObject[HttpRequestEnvironmentSslConfigUtil.PATH].nonNull {
      ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.key.obj.has.not.path.error"), keyObject)
    }.map(SslConfigurationJsonObjectTryFullPrivateKeyPathClosure2)
      .flatMap { it.data.toExistingPath(it.psi).map(SslConfigurationJsonObjectTryFullPrivateKeyPathClosure3x1(it)) }
      .whenError { return it }
    val formatProperty = keyObject[HttpRequestEnvironmentSslConfigUtil.FORMAT].whenError { return it }
    val keyFormat =
      if (formatProperty != null) {
        PrivateKeyFormat.values().firstOrNull { it.name == formatProperty.value }.toSuccessOr {
          ErrorMessage(
            RestClientBundle.message(
              "http.request.env.ssl.conf.unknown.format.error",
              formatProperty.value,
              PrivateKeyFormat.values().joinToString(transform = SslConfigurationJsonObjectTryFullPrivateKeyClosure3x1),
            ),
            formatProperty,
          )
        }
      }
      else {
        PrivateKeyFormat.guessFormat(path.data).toSuccessOr {
          ErrorMessage(
            RestClientBundle.message(
              "http.request.env.ssl.conf.guess.format.from.extension.error",
              path.data.extension,
              PrivateKeyFormat.guessExplanation,
            ),
            path.psi,
          )
        }
      }
    return keyFormat.map(SslConfigurationJsonObjectTryFullPrivateKeyClosure4(path))
  }

  private fun tryPrivateKeyInlinedPath(literal: JsonStringLiteral): PartialResult.ConcreteResult<SslCertificatePrivateKey, ErrorMessage> {
    return extractInlinedPath(literal, PrivateKeyFormat, ::SslCertificatePrivateKey)
  }

  // The format of an inlined path can only be guessed from the file extension.
  private inline fun <T, R> extractInlinedPath(
    literal: JsonStringLiteral,
    guessStrategy: SslFilesFormatGuessStrategy<T>,
    factory: (Path, T) -> R,
  ): PartialResult.ConcreteResult<R, ErrorMessage> {
    // A resolution error is anchored on the literal's parent, while a format guess error below is
    // anchored on the literal itself.
    val path = literal.value.toExistingPath(literal.parent).whenError { return it }
    val format = guessStrategy.guessFormat(path)
    return if (format == null) {
      ErrorMessage(
        RestClientBundle.message(
          "http.request.env.ssl.conf.guess.format.from.extension.error",
          path.extension,
          guessStrategy.guessExplanation,
        ),
        literal,
      ).toError()
    }
    else {
      factory(path, format).toSuccess()
    }
  }

  // Returns the first candidate path that exists; otherwise reports every checked path.
  private fun String.toExistingPath(psi: PsiElement): PartialResult.ConcreteResult<Path, ErrorMessage> {
    // The candidates are checked in the order existingPaths returns them, and the first one that
    // exists wins.
    val paths = existingPaths(this)
    val isTestMode = ApplicationManager.getApplication().isUnitTestMode
    val checkedPaths = ArrayList<String>()
    paths.forEach {
      // In unit test mode, a file also counts as existing if it can be found in IntelliJ's
      // in-memory TempFileSystem.
      if (Files.exists(it) || isTestMode && TempFileSystem.getInstance().findFileByPath(it.toString()) != null) {
        return PartialResult.Success(it)
      }
      // Paths are normalized before they are reported, so a candidate such as "certs/../a.pem" is
      // listed as "a.pem".
      checkedPaths.add(it.normalize().toString())
    }
    // The localized header, which names the original string, is the joinToString prefix, and the
    // checked paths follow one per line. With no candidates the message is just the header.
    return ErrorMessage(
      checkedPaths.joinToString("\n", RestClientBundle.message("http.request.env.ssl.conf.unresolved.path.error", this)),
      psi,
    ).toError()
  }

  /**
   * Holds the position prefixes of the SSL object, the certificate and the key, so that SSL errors
   * raised later can say where the faulty element is.
   */
  private class JsonSslConfigurationContext(
    @NlsSafe val configurationElement: String?,
    @NlsSafe val certificateElement: String?,
    @NlsSafe val keyElement: String?,
  ) : SslConfigurationContext {
    override fun getErrorMessage(error: SslErrorDescriptor, description: String): String {
      val position = when (error) {
        SslErrorDescriptor.CERTIFICATE -> certificateElement
        SslErrorDescriptor.KEY -> keyElement
        SslErrorDescriptor.CONFIGURATION -> configurationElement
      }
      // When there is no position for that element, the description is returned without a prefix.
      return (position ?: "") + description
    }
  }
}
