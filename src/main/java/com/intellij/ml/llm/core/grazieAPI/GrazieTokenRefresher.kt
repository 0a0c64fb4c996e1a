/*
 * An application-level service keeps the proxy token current while the user is authenticated. On
 * project startup, a startup activity waits for auth initialization and then hands the refresher
 * and the auth service to a closure. A flow collector calls startOrInvalidateAuthRefresher on each
 * auth-state emission. That method cancels the job when authentication is lost, leaves a running
 * job alone, and otherwise launches one on the IO dispatcher. refreshToken verifies the current
 * token, requests a new one if needed, then stores it or revokes credentials, and rechecks the
 * auth state on every exit.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.mpp.time.Timestamp

import com.intellij.ml.llm.core.models.openai.CredentialsHolder
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.util.application

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Keeps the LLM auth token against the Grazie proxy fresh while the user is authenticated.
 */
@Service(Service.Level.APP)
class GrazieTokenRefresher(internal val scope: CoroutineScope) {

  private var refreshJob: Job? = null

  internal fun isAuthenticated() = GrazieJbaAuthService.getInstance().authState.value.isAuthenticated()

  companion object {

    internal val logger = Logger.getInstance(GrazieTokenRefresher::class.java)

    fun getInstance(): GrazieTokenRefresher = service()
  }


  class StartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
      val jbaAuth = GrazieJbaAuthService.getInstance()

      val grazieTokenRefresher = GrazieTokenRefresher.getInstance()
      jbaAuth.runAfterInitialization(GrazieTokenRefresherStartupActivityExecuteClosure2(grazieTokenRefresher, jbaAuth))
    }
  }

  /**
   * Synchronized so concurrent auth-state emissions cannot both see refreshJob as null and start
   * two loops.
   */
  @Synchronized
  internal fun startOrInvalidateAuthRefresher() {
    // No refresher runs in a headless environment, whatever the auth state.
    if (application.isHeadlessEnvironment) {
      return
    }
    // Losing authentication cancels and clears the job, so a later authenticated emission starts a
    // fresh one.
    if (!isAuthenticated()) {
      refreshJob?.cancel()
      refreshJob = null
      return
    }
    if (refreshJob != null) {
      return
    }
    logger.info("Starting auth refresher loop")
    refreshJob = scope.async {
      withContext(Dispatchers.IO, GrazieTokenRefresherStartOrInvalidateAuthRefresherClosure1x1(this@GrazieTokenRefresher))
    }
  }

  /**
   * Returns true only when the token verified as valid or a new token was stored, and false on
   * every other path.
   */
  internal suspend fun refreshToken(): Boolean {
    if (!isAuthenticated()) return false
    logger.info("Started refreshToken")
    try {
      // Client creation failures become null, while a cancellation still propagates through
      // getOrDefaultCancellable.
      val grazieClient = runCatching {
        GrazieApiClientImpl.grazieClient(null, false)
      }.getOrDefaultCancellable(null)
      if (grazieClient == null) {
        logger.info("Grazie client is null, probably token has expired")
        return false
      }
      // The verify step is given a moment one day from now rather than the current time.
      val nextDay = Timestamp.now() + Duration.days(1)
      val verifyResult = runCatching {
        withContext(Dispatchers.IO, GrazieTokenRefresherRefreshTokenVerifyResultClosure1x1(grazieClient, nextDay))
      }.getOrDefaultCancellable(false)
      if (verifyResult) {
        logger.info("Token is still valid!")
        return true
      }
      val newToken = try {
        withContext(Dispatchers.IO, GrazieTokenRefresherRefreshTokenNewTokenClosure(grazieClient))
      }
      catch (t: Throwable) {
        logger.warn("Could not get new token from Grazie", t)
        return false
      }
      // A null new token revokes the stored credentials with the license, and a failure there is
      // only logged.
      if (newToken == null) {
        logger.info("Grazie token is old, revoking auth")
        try {
          CredentialsHolder.getInstance().removeProxyServerTokenWithLicense(true)
        }
        catch (t: Throwable) {
          logger.warn(t)
        }
        return false
      }
      try {
        // Only the last five characters are logged, with "none" when no token is stored; a token
        // ending in "abcde" logs as **abcde.
        val prevToken5 = (CredentialsHolder.getInstance().getProxyServerToken() ?: "none").takeLast(5)
        CredentialsHolder.getInstance().setProxyServerToken(newToken)
        val newToken5 = (CredentialsHolder.getInstance().getProxyServerToken() ?: "none").takeLast(5)
        logger.info("Token was updated. Previous: **$prevToken5, new: **$newToken5")
      }
      catch (t: Throwable) {
        logger.warn(t)
        return false
      }
      return true
    }
    finally {
      // Runs on every exit, including early returns and exceptions, so the auth state reflects any
      // revocation or update.
      GrazieJbaAuthService.getInstance().recheckAuthState()
    }
  }
}

/**
 * Like getOrDefault, but a cancellation is never swallowed: it is rethrown so the coroutine stops.
 */
private fun <T> Result<T>.getOrDefaultCancellable(defaultValue: T): T =
  getOrElse { if (it is kotlinx.coroutines.CancellationException) throw it else defaultValue }
