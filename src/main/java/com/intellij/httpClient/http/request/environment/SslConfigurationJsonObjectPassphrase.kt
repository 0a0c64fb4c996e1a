/*
 * Fetches the SSL certificate passphrase through the project's environment secrets manager, keyed
 * by environment name and a fixed key.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.openapi.project.Project

internal suspend fun SslConfigurationJsonObject.passphraseSecret(project: Project): String? {
  // Passes a localized display name and the scratch flag too; the manager's result, possibly null,
  // is returned as is.
  return HttpRequestEnvironmentSecretsManager.getInstance(project).getSecret(
    envName,
    "SSLCertificate.passphrase",
    RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"),
    isScratch,
  )
}
