package com.intellij.ml.llm.core.license

import com.intellij.ml.llm.core.chat.ui.AIAssistantUITestAction
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Service(Service.Level.APP)
class AILicenseManager(val scope: CoroutineScope) {
  class StartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
      // simple initialization
      instance
    }
  }

  private val updateLock = Mutex()

  /**
   * Reads the license synchronously at construction; the Grazie login update from it runs later on
   * the scope.
   */
  private val mutableLicenseState = MutableStateFlow(loadAvailableAILicense())
  val licenseState: StateFlow<AILicense> = mutableLicenseState.asStateFlow()

  fun findLicenseByType(isPro: Boolean): String? {
    if (isPro) {
      LOG.debug("Using JB AI Pro license ID")
      return proId
    } else {
      LOG.debug("Using JB AI Lite license ID")
      return liteId
    }
  }

  init {
    scope.launch {
      // The first periodic recheck runs five minutes after creation, then every hour until the
      // scope is cancelled.
      delay(5.minutes) // do not recheck immediately

      while (true) {
        // Each call launches its own coroutine, so a slow recheck does not delay the hourly loop.
        scheduleRecheckLicenseAndAuthState()
        delay(1.hours)
      }
    }
  }

  suspend fun updateLicenseState() {
    // The mutex keeps concurrent updates from overlapping, so only one getAILicense call runs at a
    // time.
    updateLock.withLock {
      LOG.debug("Updating license information")
      mutableLicenseState.value = getAILicense()
    }
  }

  fun recheckLicense() {
    scope.launch {
      updateLicenseState()
    }
  }

  fun scheduleRecheckLicenseAndAuthState() {
    scope.launch {
      updateLicenseState()
      // The auth state is rechecked only after the license state has been updated.
      GrazieJbaAuthService.instance.recheckAuthState()
    }
  }

  private fun loadAvailableAILicense(): AILicense {
    val aiLicense = getAILicense()
    scope.launch { GrazieJbaAuthService.instance.updateGrazieLoginWithNewLicense(aiLicense) }
    return aiLicense
  }

  val liteId: String?
    get() {
      // A debug state overrides the real license: true forces a non-null ID ("" if absent), false
      // forces null, and null uses the real value.
      val liteIdExists = AIAssistantUITestAction.debugState?.liteIdExists
      return if (liteIdExists == true) {
        licenseState.value.liteId ?: "" // just for the purpose of the test
      } else if (liteIdExists == false) {
        null
      } else {
        licenseState.value.liteId
      }
    }

  val proId: String?
    get() {
      val proIdExists = AIAssistantUITestAction.debugState?.proIdExists
      return if (proIdExists == true) {
        licenseState.value.proId ?: "" // just for the purpose of the test
      } else if (proIdExists == false) {
        null
      } else {
        licenseState.value.proId
      }
    }

  companion object {
    val instance: AILicenseManager get() = service<AILicenseManager>()

    val isTrialAvailable: Boolean
      get() = AIAssistantUITestAction.debugState?.trialAvailable ?: (instance.liteId != null)
  }
}
