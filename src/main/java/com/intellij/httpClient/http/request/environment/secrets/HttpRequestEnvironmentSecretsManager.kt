package com.intellij.httpClient.http.request.environment.secrets

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.messages.MessagesService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * Secret values of environments (e.g. a certificate passphrase), kept in the password safe under
 * the project, the environment and a key; environments of scratch files share one store for all
 * projects.
 */
@Service(Service.Level.PROJECT)
class HttpRequestEnvironmentSecretsManager(private val project: Project) {

  /**
   * The stored value; when there is none the user is asked for it, and the answer is stored.
   */
  suspend fun getSecret(envName: String, key: String, @Nls presentableName: String, isScratch: Boolean): String? {
    val attributes = attributes(envName, key, isScratch)
    PasswordSafe.getInstance().get(attributes)?.getPasswordAsString()?.let { return it }
    return askAndStore(attributes, envName, presentableName)
  }

  /**
   * Asks the user for a new value and stores it; a cancelled dialog leaves the stored value.
   */
  suspend fun setSecret(envName: String, key: String, @Nls presentableName: String, isScratch: Boolean) {
    askAndStore(attributes(envName, key, isScratch), envName, presentableName)
  }

  private suspend fun askAndStore(attributes: CredentialAttributes, envName: String, @Nls presentableName: String): String? {
    val value = withContext(Dispatchers.EDT) {
      MessagesService.getInstance().showPasswordDialog(
        project,
        RestClientBundle.message("http.request.env.secret.dialog.message", presentableName, envName),
        RestClientBundle.message("http.request.env.secret.dialog.title"),
        null,
        null)
    } ?: return null
    PasswordSafe.getInstance().set(attributes, Credentials(null, value))
    return value
  }

  private fun attributes(envName: String, key: String, isScratch: Boolean): CredentialAttributes {
    val owner = if (isScratch) "scratches" else project.locationHash
    return CredentialAttributes("HTTP Client environment secrets ($owner): $envName", key)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpRequestEnvironmentSecretsManager = project.service()
  }
}
