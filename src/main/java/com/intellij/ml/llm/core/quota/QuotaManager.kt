/*
 * Tracks whether the user still has LLM quota and exposes the latest quota, refill and derived
 * state as read-only flows. Explicit calls, every tenth counted request and the startup activity
 * all feed one shared request flow, which the init block debounces before calling refresh. refresh
 * fetches quota and refill, stores both, then sets the state that hasEnoughQuota reads.
 */
package com.intellij.ml.llm.core.quota

import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.utils.mpp.time.Timestamp

import com.intellij.ml.llm.core.grazieAPI.GrazieApiClient
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

@Service(Service.Level.APP)
class QuotaManager(internal val scope: CoroutineScope) {
  internal val mutableQuotaState = MutableStateFlow<QuotaState>(QuotaState.Unknown)
  val quotaState = mutableQuotaState.asStateFlow()

  private val mutableLastRefill = MutableStateFlow<QuotaRefill?>(null)
  var lastRefill = mutableLastRefill.asStateFlow()

  private val mutableLastQuota = MutableStateFlow<Quota?>(null)
  var lastQuota = mutableLastQuota.asStateFlow()

  /**
   * Keeping one replayed item and dropping the oldest lets tryEmit always succeed without
   * suspending, so a burst of requests leaves a single pending signal.
   */
  private val refreshQuotasRequests = MutableSharedFlow<Unit>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  private var totalRequests = 0

  init {
    scope.launch {
      // Requests within 500 ms of each other yield one refresh, and collectLatest cancels a
      // refresh still running when a newer request arrives.
      refreshQuotasRequests
        .debounce(500.milliseconds)
        .collectLatest { refresh() }
    }
  }

  fun scheduleRefresh() {
    logger.debug("Scheduling quota refresh")
    refreshQuotasRequests.tryEmit(Unit)
  }

  /**
   * Unknown counts as not enough until a refresh sets a state.
   */
  fun hasEnoughQuota(): Boolean = quotaState.value == QuotaState.EnoughQuota

  fun incrementRequestsNumberAndCheckQuotaWhenRequired() {
    totalRequests++
    if (totalRequests % REQUESTS_THRESHOLD == 0) {
      logger.info("Scheduling quota refresh after $totalRequests LLM requests")
      scheduleRefresh()
    }
  }

  internal suspend fun refresh() {
    // Without an authenticated user nothing is fetched and the state keeps its previous value.
    if (!GrazieJbaAuthService.instance.authState.value.isAuthenticated()) return

    logger.debug("Starting quota refresh")

    val client = GrazieApiClient.client
    try {
      val curQuota = client.getQuota()
      val curRefill = client.quotaRefill()

      mutableLastQuota.value = curQuota
      mutableLastRefill.value = curRefill

      // Quota is reached only when the spent amount hit the maximum and the quota period has not ended yet
      mutableQuotaState.value =
        if (curQuota == null || (curQuota.current.compareTo(curQuota.maximum) < 0 && curQuota.until.after(Timestamp.now()))) {
          QuotaState.EnoughQuota
        }
        else {
          QuotaState.QuotaReached
        }
    }
    catch (ex: Exception) {
      // Both fields are assigned only after both calls succeed, so a failure keeps the old quota
      // and refill while hasEnoughQuota returns true.
      mutableQuotaState.value = QuotaState.EnoughQuota
      logger.warn("Failed to refresh quotas", ex)
    }
    finally {
      logger.info("New quota state is: ${quotaState.value}")
    }
  }

  companion object {
    private val logger = Logger.getInstance(QuotaManager::class.java)
    private const val REQUESTS_THRESHOLD = 10

    fun getInstance(): QuotaManager = service<QuotaManager>()
  }
  class QuotaManagerActivity : ProjectActivity {
    /**
     * In unit test mode nothing is registered.
     */
    override suspend fun execute(project: Project) {
      if (ApplicationManager.getApplication().isUnitTestMode) {
        return
      }

      val authService = GrazieJbaAuthService.instance
      val quotaManager = getInstance()
      authService.runAfterInitialization(QuotaManagerQuotaManagerActivityExecuteClosure2(quotaManager, authService))
    }
  }
}
