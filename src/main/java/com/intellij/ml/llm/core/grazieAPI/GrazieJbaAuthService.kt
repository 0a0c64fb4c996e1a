/*
 * Tracks how far the user has got in signing in: account (JBA) token, then acceptance of the
 * latest AI agreement, then an unexpired AI service token for a Lite or Pro plan. The result is
 * published as a state flow. recheckAuthState computes the state under a mutex by stepping forward
 * from NO_JBA with calculateTransitionState until the state stops changing. The login methods set
 * atomic in-progress flags and recheck both before and after the work, so the waiting states can
 * be seen while a dialog or network call runs. License changes can log the user out when the
 * stored token's license no longer fits.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.utils.jwt.JWTToken
import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.mpp.time.toDate
import com.intellij.idea.AppMode
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.chat.ui.LicenseDialogPurpose
import com.intellij.ml.llm.core.license.AILicense
import com.intellij.ml.llm.core.license.AILicenseManager
import com.intellij.ml.llm.core.license.AILicenseTypeStorage
import com.intellij.ml.llm.core.license.agreement.AiAgreementManager
import com.intellij.ml.llm.core.models.openai.CredentialsHolder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.JBAccountInfoService
import com.intellij.util.application
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean



/**
 * Application-level service; the platform supplies the coroutine scope that every background
 * recheck and login job here is launched in.
 */
@Service(Service.Level.APP)
class GrazieJbaAuthService(private val scope: CoroutineScope) {
  companion object {
    internal val LOG = Logger.getInstance(GrazieJbaAuthService::class.java)

    /**
     * The first call creates the service, which runs the init block and so schedules the first
     * state calculation.
     */
    fun getInstance(): GrazieJbaAuthService = service()

    /**
     * The JvmName avoids a JVM signature clash, since this property's default getter would also be
     * named getInstance.
     */
    @get:JvmName("instance")
    val instance: GrazieJbaAuthService get() = getInstance()
  }

  /**
   * Stages in order of progress. One calculation only moves forward through them, and the waiting,
   * Lite and Pro states are final for that calculation.
   */
  enum class AuthState {
    /**
     * No account token and no account login in progress. This is also the only result in a
     * headless environment.
     */
    NO_JBA,

    /**
     * JBA token was not found, but a request for JBA login was requested
     * We should have an open JBA log-in UI (or not yet)
     */
    WAITING_FOR_JBA,

    /**
     * Latest aiplatform.txt agreement is not signed, see [com.intellij.ml.llm.core.license.agreement.AiAgreementManager]
     */
    NO_AGREEMENT,

    /**
     * Account token present and agreement accepted, but there is no valid service token and no
     * service login is running.
     */
    JBA,

    /**
     * JBA is logged in and aiplatform.txt agreement is signed, we can show a log-in dialog to AI
     * Need to wait for log-in
     */
    WAITING_FOR_GRAZIE,
    /**
     * Needs a valid service token plus a lite type in AILicenseTypeStorage; it is checked before
     * Pro, so it wins if both report true.
     */
    GRAZIE_LITE,
    GRAZIE_PRO;

    /**
     * True only for the two states that need a valid, unexpired service token.
     */
    fun isAuthenticated(): Boolean {
      return this == GRAZIE_LITE || this == GRAZIE_PRO
    }

    /**
     * True for JBA and every later stage; NO_AGREEMENT gives false even though an account token
     * exists.
     */
    fun isJbaAuthenticated(): Boolean {
      return this == JBA || this == WAITING_FOR_GRAZIE || this == GRAZIE_LITE || this == GRAZIE_PRO
    }
  }


  /**
   * Anyone can write this flow, but within this class only updateAuthState does, and that happens
   * under stateLock.
   */
  val mutableAuthState = MutableStateFlow(AuthState.NO_JBA)
  val authState: StateFlow<AuthState> = mutableAuthState.asStateFlow()

  /**
   * Turns true after the first recheckAuthState finishes and is never reset here.
   */
  private val mutableIsInitialized = MutableStateFlow(false)
  val isInitialized: StateFlow<Boolean> = mutableIsInitialized.asStateFlow()
  private fun markInitialized() {
    mutableIsInitialized.value = true
  }

  /**
   * Null when the account service is missing or no one is logged in; that null is what keeps the
   * state at NO_JBA.
   */
  private fun getJbaToken(): String? {
    return JBAccountInfoService.getInstance()?.idToken
  }

  /**
   * Ignored when headless. For example, if the user is logged in with Lite and the new license has
   * a proId, they are logged out so a Pro login can follow.
   */
  suspend fun updateGrazieLoginWithNewLicense(license: AILicense) {
    if (application.isHeadlessEnvironment) {
      return
    }
    LOG.info("Information about license was changed...")
    val isLite = isGrazieLite()
    val isPro = isGraziePro()
    // Covers the case where the plan in use has lost its license id.
    if (license.liteId == null && isLite || license.proId == null && isPro) {
      LOG.info("Logged in " + (if (isLite) "Trial" else "Pro") +
               " mode, but corresponding license isn't available -> log out from AI Platform")
      logOutFromGrazie()
      return
    }
    if (isLite && license.proId != null) {
      LOG.info("Pro license is available, but current login uses trial license -> log out from AI Platform")
      logOutFromGrazie()
      return
    }
    val usedLicense = CredentialsHolder.getInstance().getUsedLicense()
    // When not logged in, isPro is false, so the liteId is compared. Equal ids, including both
    // null, leave the login alone.
    val newLicense = if (isPro) license.proId else license.liteId
    if (usedLicense == newLicense) {
      return
    }
    LOG.info("Selected license was changed -> log out from AI Platform")
    logOutFromGrazie()
  }

  class StartupActivity : ProjectActivity {
    /**
     * Running this forces the service to be created, so its init block starts the first recheck
     * early.
     */
    override suspend fun execute(project: Project) {
      // do nothing, initialize and launch service by calling getInstance
      getInstance()
    }
  }

  /**
   * Keeps recheck calculations from interleaving, so each one publishes its result whole before
   * the next one starts.
   */
  private val stateLock = Mutex()

  /**
   * JBA log in -> Grazie log in -> access -> token
   */

  private val isJbaLoggingIn = AtomicBoolean(false)
  /**
   * The flag only counts while no account token exists, so the state can move past WAITING_FOR_JBA
   * even if a callback never clears it.
   */
  internal fun isJbaLoggingIn(): Boolean = isJbaLoggingIn.get() && !isJbaLoggedIn()

  internal fun isJbaLoggedIn(): Boolean = getJbaToken() != null

  internal fun isAgreementAccepted(): Boolean = AiAgreementManager.getInstance().isLatestAIAgreementAccepted()

  /**
   * Set by startGrazieLogIn and cleared in its finally block.
   */
  private val isGrazieLoggingIn = AtomicBoolean(false)
  internal fun isGrazieLoggingIn(): Boolean = isGrazieLoggingIn.get()

  /**
   * License state is collected in the service scope, so the collection lasts as long as that
   * scope.
   */
  init {
    scheduleRecheckAuthState()
    scope.launch {
      AILicenseManager.getInstance().licenseState.collect(GrazieJbaAuthServiceClosure1x1(this@GrazieJbaAuthService))
    }
  }

  /**
   * Checks either there is a Grazie token in credentials storage.
   * If there is no token or it is expired, user haven't signed in or if he or she has expired tokens et cetera
   */
  internal suspend fun isGrazieLoggedIn(): Boolean = getGrazieToken() != null

  /**
   * Both plan checks need a valid service token; the plan type itself comes from storage, which
   * startGrazieLogIn writes.
   */
  internal suspend fun isGraziePro(): Boolean = isGrazieLoggedIn() && AILicenseTypeStorage.instance.isPro

  internal suspend fun isGrazieLite(): Boolean = isGrazieLoggedIn() && AILicenseTypeStorage.instance.isLite

  /**
   * Any error while reading storage is logged and treated as no token. For example, "a.b" has two
   * parts and gives null, and a token that expires exactly now also gives null because of
   * beforeOrEqual.
   */
  suspend fun getGrazieToken(): String? {
    // Check the token locally
    val proxyServerToken = try {
      CredentialsHolder.getInstance().getProxyServerToken()
    } catch (t: Throwable) {
      LOG.warn(t)
      null
    } ?: return null

    val jwt = proxyServerToken.split('.')
    if (jwt.size != 3) return null

    return JWTToken(proxyServerToken)
      .takeIf { !it.getExpiration().beforeOrEqual(Timestamp.now()) }
      ?.let { proxyServerToken }
  }

  private fun updateAuthState(newState: AuthState) {
    mutableAuthState.value = newState
  }

  /**
   * Fire-and-forget: it returns before the new state is known.
   */
  fun scheduleRecheckAuthState() {
    scope.launch {
      recheckAuthState()
    }
  }

  /**
   * The state is published before the initialized flag is set, so isInitialized being true means a
   * computed state is already visible.
   */
  suspend fun recheckAuthState() {
    stateLock.withLock {
      val newState = calculateCurrentAuthState()
      updateAuthState(newState)
      markInitialized()
    }
  }

  /**
   * Each calculation starts again from NO_JBA; oldState is only used for logging. Each deferred is
   * lazy, so it starts only when first awaited, and later awaits reuse its result. Example: token
   * present, agreement accepted, no login running, Lite plan gives
   * NO_JBA→NO_AGREEMENT→JBA→GRAZIE_LITE, and a fourth step returns the same state. The deferred
   * named isGraziePro never starts in that case.
   */
  internal suspend fun calculateCurrentAuthState(): AuthState = coroutineScope {
    if (ApplicationManager.getApplication().isHeadlessEnvironment) {
      return@coroutineScope AuthState.NO_JBA
    }

    val oldState = authState.value
    val isJbaLoggingIn = async(start = CoroutineStart.LAZY,
                               block = GrazieJbaAuthServiceCalculateCurrentAuthStateIsJbaLoggingInClosure2x1(this@GrazieJbaAuthService))
    val isJbaLoggedIn = async(start = CoroutineStart.LAZY,
                              block = GrazieJbaAuthServiceCalculateCurrentAuthStateIsJbaLoggedInClosure2x1(this@GrazieJbaAuthService))
    val isAgreementSigned = async(start = CoroutineStart.LAZY,
                                  block = GrazieJbaAuthServiceCalculateCurrentAuthStateIsAgreementSignedClosure2x1(this@GrazieJbaAuthService))
    val isGrazieLoggingIn = async(start = CoroutineStart.LAZY,
                                  block = GrazieJbaAuthServiceCalculateCurrentAuthStateIsGrazieLoggingInClosure2x1(this@GrazieJbaAuthService))
    val isGrazieLoggedIn = async(start = CoroutineStart.LAZY,
                                 block = GrazieJbaAuthServiceCalculateCurrentAuthStateIsGrazieLoggedInClosure2x1(this@GrazieJbaAuthService))
    val isGrazieLite = async(start = CoroutineStart.LAZY,
                             block = GrazieJbaAuthServiceCalculateCurrentAuthStateIsGrazieLiteClosure2x1(this@GrazieJbaAuthService))
    val isGraziePro = async(start = CoroutineStart.LAZY,
                            block = GrazieJbaAuthServiceCalculateCurrentAuthStateIsGrazieProClosure2x1(this@GrazieJbaAuthService))

    // The loop ends because each step either moves to a later stage or returns currentState, which
    // allows at most four moves.
    var currentState = AuthState.NO_JBA
    while (true) {
      val newState = calculateTransitionState(
        isJbaLoggingIn,
        isJbaLoggedIn,
        isAgreementSigned,
        isGrazieLoggingIn,
        isGrazieLite,
        isGraziePro,
        currentState
      )

      if (newState == currentState) {
        break
      }

      currentState = newState
    }

    // Lazy children that were never awaited would keep coroutineScope from finishing, so they are
    // cancelled here.
    isJbaLoggingIn.cancel()
    isJbaLoggedIn.cancel()
    isAgreementSigned.cancel()
    isGrazieLoggingIn.cancel()
    isGrazieLoggedIn.cancel()
    isGrazieLite.cancel()
    isGraziePro.cancel()

    LOG.debug("Auth state updated. New state $currentState, old state $oldState")

    return@coroutineScope currentState
  }

  /**
   * Awaits only what the current stage needs, in order. That order sets precedence: a login in
   * progress beats logged-in, and Lite beats Pro.
   */
  private suspend fun calculateTransitionState(isJbaLoggingIn: Deferred<Boolean>,
                                               isJbaLoggedIn: Deferred<Boolean>,
                                               isAgreementSigned: Deferred<Boolean>,
                                               isGrazieLoggingIn: Deferred<Boolean>,
                                               isGrazieLite: Deferred<Boolean>,
                                               isGraziePro: Deferred<Boolean>,
                                               currentState: AuthState): AuthState {
    return when (currentState) {
      AuthState.NO_JBA ->
        if (isJbaLoggingIn.await()) AuthState.WAITING_FOR_JBA
        else if (isJbaLoggedIn.await()) AuthState.NO_AGREEMENT
        else currentState

      AuthState.NO_AGREEMENT ->
        if (isAgreementSigned.await()) AuthState.JBA
        else currentState

      AuthState.JBA ->
        if (isGrazieLoggingIn.await()) AuthState.WAITING_FOR_GRAZIE
        else if (isGrazieLite.await()) AuthState.GRAZIE_LITE
        else if (isGraziePro.await()) AuthState.GRAZIE_PRO
        else currentState

      else -> currentState
    }
  }

  /**
   * The flag is set before the recheck so the state shows WAITING_FOR_JBA while the UI is open.
   * Each completion callback clears the flag and rechecks.
   */
  fun startJbaLogIn(project: Project) {
    LOG.debug("Starting JBA log in")
    isJbaLoggingIn.set(true)
    scheduleRecheckAuthState()
    val forceShowLogInDialog = Registry.`is`("llm.ai.assistant.show.separate.log.in.dialog")
    // The license dialog is used on a remote dev host, or when no account user data exists and the
    // registry does not force a separate dialog.
    if (AppMode.isRemoteDevHost() || (!forceShowLogInDialog && JBAccountInfoService.getInstance()?.userData == null)) {
      LOG.info("Information about JBA user isn't available -> requesting login via license dialog")
      AIAssistantUIUtil.activateLicense(project, LicenseDialogPurpose.LOGIN) {
        LOG.debug("JBA checking login state")
        isJbaLoggingIn.set(false)
        scheduleRecheckAuthState()
      }
      return
    }
    // JBA user data is available (or a separate log-in dialog is forced), so log in to JBA directly
    LOG.info("Information about JBA user is available, but JBA token is null -> requesting re-login to JBA")
    // The first callback handles success and the second handles failure; both end the same way.
    JBAccountInfoService.getInstance()?.invokeJBALogin({ _ ->
      LOG.debug("JBA successfully logged in")
      isJbaLoggingIn.set(false)
      scheduleRecheckAuthState()
    }, {
      LOG.debug("JBA log in failed")
      isJbaLoggingIn.set(false)
      scheduleRecheckAuthState()
    })
  }


  /**
   * Failures in the launched job go to the given handler. The dialog's Boolean result is not used;
   * instead the state is rechecked and agreement acceptance is read again before the service login
   * starts.
   */
  fun scheduleGrazieLogIn(project: Project?, isPro: Boolean, onException: (Throwable) -> Unit) {
    val exceptionHandler: CoroutineExceptionHandler =
      GrazieJbaAuthServiceScheduleGrazieLogInInlinedCoroutineExceptionHandlerClosure(CoroutineExceptionHandler.Key, project, onException)
    scope.launch(exceptionHandler) {
      LOG.debug("Scheduling agreement dialog")
      // On the EDT, asks AiAgreementManager to show the EULA acceptance dialog if it is needed.
      withContext(Dispatchers.EDT, GrazieJbaAuthServiceScheduleGrazieLogInClosure1x1(project))
      recheckAuthState()
      if (isAgreementAccepted()) {
        startGrazieLogIn(project, isPro)
      }
    }
  }

  /**
   * Order: set the flag, store the plan and recheck (giving WAITING_FOR_GRAZIE), then register,
   * find the license, get access and store the token. The finally block clears the flag and
   * rechecks on every exit, including early returns and rethrown errors.
   */
  suspend fun startGrazieLogIn(project: Project?, isPro: Boolean = true) {
    LOG.debug("Connecting to Grazie to retrieve access token")
    isGrazieLoggingIn.set(true)
    // The plan is stored first because isGrazieLite and isGraziePro read it once the token exists.
    AILicenseTypeStorage.instance.setPro(isPro)
    recheckAuthState()
    try {
      val jbaToken = getJbaToken()
      if (jbaToken == null) {
        LOG.warn("User is not logged in JBA. Can't connect to Grazie. Auth state is inconsistent. Current auth state is ${authState.value}")
        return
      }

      val grazieClient = GrazieApiClientImpl.grazieAuthClient(project)

      try {
        register(grazieClient, jbaToken)
      } catch (e: Throwable) {
        LOG.info("Failed to register user in Grazie service", e)
        val token = JWTToken(jbaToken)
        LOG.info("JBA token expiration: " + token.getExpiration().toDate()
                  + " issuer: " + token.getText("iss"))
        throw e
      }

      // If there is no license for the plan, an error is logged and the method returns without
      // storing a token.
      val licenseId = AILicenseManager.getInstance().findLicenseByType(isPro) ?: run {
        LOG.error("JB AI license not found")
        return
      }

      val accessToken = try {
        getAccess(grazieClient, jbaToken, licenseId)
      } catch (e: Throwable) {
        LOG.info("Failed to gain access to Grazie service", e)
        val token = JWTToken(jbaToken)
        LOG.info("JBA token expiration: " + token.getExpiration().toDate()
                  + " issuer: " + token.getText("iss"))
        throw e
      }

      // Update the state to Grazie-logged in
      CredentialsHolder.getInstance().setProxyServerTokenWithLicense(accessToken, licenseId)
    }
    finally {
      isGrazieLoggingIn.set(false)
      recheckAuthState()
      LOG.debug("Grazie log in completed. Current auth state is ${authState.value}")
    }
  }

  /**
   * Storage failures are only logged. The recheck is asynchronous, so the old state may still be
   * visible when this returns.
   */
  suspend fun logOutFromGrazie() {
    try {
      CredentialsHolder.getInstance().removeProxyServerTokenWithLicense(false)
    }
    catch (t: Throwable) {
      LOG.warn(t)
    }
    scheduleRecheckAuthState()
  }

  /**
   * Runs the block right away if already initialized. Otherwise it collects isInitialized with a
   * collector given the block and this launched coroutine's scope.
   */
  fun runAfterInitialization(block: suspend () -> Unit) {
    scope.launch {
      if (isInitialized.value) {
        block()
        return@launch
      }

      isInitialized.collect(RunAfterInitializationCollector(block, this))
    }
  }

  /**
   * The registry option "on-register" lets the mock throw before the real call is made.
   */
  private suspend fun register(grazieClient: SuspendableAPIGatewayClient, jbaToken: String): GrazieUserState {
    if (shouldThrowAnError("on-register")) {
      GrazieApiClientMock.throwAnErrorIfConfigured()
    }
    val authClient = grazieClient.auth()

    return authClient.register(jbaToken)
  }

  private suspend fun getAccess(grazieClient: SuspendableAPIGatewayClient, jbaToken: String, licenseId: String): String {
    if (shouldThrowAnError("on-get-access")) {
      GrazieApiClientMock.throwAnErrorIfConfigured()
    }
    val authClient = grazieClient.auth()

    val accessToken = authClient.getAccess(jbaToken, licenseId)
    return accessToken.token
  }

  /**
   * Only one option is selected at a time, so at most one of "on-register" and "on-get-access" is
   * active.
   */
  private fun shouldThrowAnError(type: String): Boolean {
    return Registry.get("llm.throw.error.on.ai.platform.auth").selectedOption == type
  }
}

/**
 * Whether the user is signed in to the AI service with a Lite or Pro plan.
 */
fun isAuthenticated(service: GrazieJbaAuthService): Boolean = service.authState.value.isAuthenticated()

/**
 * Waits at most [timeOutMs] for the service to finish initializing, showing no progress, and gives the auth state by then.
 */
suspend fun GrazieJbaAuthService.waitAndGetAuthStatusWithoutProgress(timeOutMs: Long): GrazieJbaAuthService.AuthState {
  // The timeout result is ignored; after a timeout the returned state may still be the initial
  // NO_JBA.
  withTimeoutOrNull(timeOutMs) { isInitialized.first { it } }
  return authState.value
}
