package com.intellij.ml.llm.core.models.openai

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.ml.llm.core.grazieAPI.grazieIsStaging
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

private const val PROXY_PROD_SERVER_TOKEN = "JB_AI_PLATFORM_TOKEN"
private const val PROXY_STGN_SERVER_TOKEN = "JB_AI_PLATFORM_STGN_TOKEN"

/**
 * The getter re-reads grazieIsStaging on every access, so the token name follows the current
 * staging setting.
 */
internal val PROXY_SERVER_TOKEN: String get() = if (grazieIsStaging) PROXY_STGN_SERVER_TOKEN else PROXY_PROD_SERVER_TOKEN

/**
 * Keeps the AI service token in the password safe, under the name of the current (staging or
 * production) service, together with the licence id it was issued for.
 */
@Service(Service.Level.APP)
class CredentialsHolder {
  private val attributes: CredentialAttributes
    get() = CredentialAttributes(PROXY_SERVER_TOKEN, null)

  fun getProxyServerToken(): String? = PasswordSafe.getInstance().get(attributes)?.getPasswordAsString()

  /**
   * The licence id the stored token was issued for, or null when none is known.
   */
  fun getUsedLicense(): String? = PasswordSafe.getInstance().get(attributes)?.userName

  /**
   * Replaces the token and keeps the licence id it was stored with.
   */
  fun setProxyServerToken(token: String) {
    PasswordSafe.getInstance().set(attributes, Credentials(getUsedLicense(), token))
  }

  fun setProxyServerTokenWithLicense(token: String, licenseId: String?) {
    PasswordSafe.getInstance().set(attributes, Credentials(licenseId, token))
  }

  /**
   * Removes the token; with [keepUsedLicense] the licence id stays, so the next sign-in can tell
   * whether the licence has changed.
   */
  fun removeProxyServerTokenWithLicense(keepUsedLicense: Boolean) {
    val usedLicense = getUsedLicense()
    PasswordSafe.getInstance().set(attributes, if (keepUsedLicense && usedLicense != null) Credentials(usedLicense, null) else null)
  }

  companion object {
    fun getInstance(): CredentialsHolder = service()
  }
}
