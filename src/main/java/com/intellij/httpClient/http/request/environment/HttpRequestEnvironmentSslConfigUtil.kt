package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import java.util.function.Supplier

/**
 * The `SSLConfiguration` object of a private environment: client certificate and key (a path, or
 * an object with a path and format), whether the certificate has a passphrase, and whether the
 * server certificate is checked.
 */
object HttpRequestEnvironmentSslConfigUtil {
  @JvmField
  val SSL_CONFIGURATION = ConfigurationProperty("SSLConfiguration", typeError("SSLConfiguration", "object"), JsonObject::class)

  @JvmField
  val CERTIFICATE = ConfigurationProperty<JsonValue>("clientCertificate", typeError("clientCertificate", "string or object"), JsonStringLiteral::class, JsonObject::class)

  @JvmField
  val KEY = ConfigurationProperty<JsonValue>("clientCertificateKey", typeError("clientCertificateKey", "string or object"), JsonStringLiteral::class, JsonObject::class)

  @JvmField
  val HAS_CERTIFICATE_PASSPHRASE = ConfigurationProperty("hasCertificatePassphrase", typeError("hasCertificatePassphrase", "boolean"), JsonBooleanLiteral::class)

  @JvmField
  val INSECURE_CONNECTION = ConfigurationProperty("verifyHostCertificate", typeError("verifyHostCertificate", "boolean"), JsonBooleanLiteral::class)

  @JvmField
  val PATH = ConfigurationProperty("path", typeError("path", "string"), JsonStringLiteral::class)

  @JvmField
  val FORMAT = ConfigurationProperty("format", typeError("format", "string"), JsonStringLiteral::class)

  private fun typeError(name: String, type: String): String = RestClientBundle.message("http.client.property.type.error", name, type)

  /**
   * The SSL configuration of the environment object, or null when it has none. Relative paths are
   * resolved against the folders [basePathProvider] gives.
   */
  @JvmStatic
  fun extractConfigFromJson(environment: JsonObject, basePathProvider: Supplier<List<String>>?, isScratch: Boolean): SslConfiguration? =
    SslConfigurationJsonObject(environment, basePathProvider?.get().orEmpty(), isScratch).extractConfiguration()
}
