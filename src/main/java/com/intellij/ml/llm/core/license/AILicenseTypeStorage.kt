/*
 * Persists the user's chosen AI license tier and license id as application-wide state in
 * other.xml, reached through the service returned by instance. isPro and isLite compare the stored
 * tier, and setPro writes it. Because setPro only chooses between PRO and LITE, NONE lasts only
 * until setPro is first called.
 */
package com.intellij.ml.llm.core.license

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(name = "AILicenseTypeStorage", storages = [Storage("other.xml")])
class AILicenseTypeStorage : SimplePersistentStateComponent<AILicenseTypeStorage.State>(State()) {
  val isPro: Boolean
    get() = state.selectedType == SelectedLicenseType.PRO
  val isLite: Boolean
    get() = state.selectedType == SelectedLicenseType.LITE
  var licenseId: String?
    get() = state.licenseId
    set(licenseId) {
      state.licenseId = licenseId
    }

  fun setPro(selected: Boolean) {
    state.selectedType = if (selected) SelectedLicenseType.PRO else SelectedLicenseType.LITE
  }

  enum class SelectedLicenseType {
    NONE,
    LITE,
    PRO
  }

  class State : BaseState() {
    /**
     * Defaults to NONE, so isPro and isLite are both false before any choice is saved.
     */
    var selectedType: SelectedLicenseType by enum(SelectedLicenseType.NONE)
    var licenseId: String? by string(null)
  }

  companion object {
    private val LOG = logger<AILicenseTypeStorage>()

    val instance: AILicenseTypeStorage
      get() = service()
  }
}
