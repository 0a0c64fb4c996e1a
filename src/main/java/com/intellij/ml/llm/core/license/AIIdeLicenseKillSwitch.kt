/*
 * Maps the IDE license state to a kill-switch level for AI features. getLevel asks isAiEnabled for
 * an enabled/initialized pair and turns it into a level. isAiEnabled reads the LicensingFacade.
 * With no facade, community and EAP builds are allowed, and any other build reports not
 * initialized. With a facade, an eval-prefixed confirmation stamp for the platform product allows
 * AI; otherwise the facade's ai_enabled flag decides, and initialized means a stamp exists.
 */
package com.intellij.ml.llm.core.license

import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.ui.LicensingFacade
import com.intellij.util.PlatformUtils

private val LOG = logger<AIIdeLicenseKillSwitch>()
private const val EVAL_PREFIX = "eval:"

class AIIdeLicenseKillSwitch : AIAssistantKillSwitch {
  override fun getLevel(project: Project?): AIAssistantKillSwitch.Level {
    val aiEnabled = isAiEnabled()

    // Order matters: enabled is checked first, so a state with enabled true and initialized false
    // still yields Allowed. Only a disabled state is split into not-initialized versus
    // license-restricted.
    return when {
      aiEnabled.enabled -> AIAssistantKillSwitch.Level.Allowed
      !aiEnabled.initialized -> AIAssistantKillSwitch.Level.IdeLicenseNotInitialized
      else -> AIAssistantKillSwitch.Level.IdeLicense
    }
  }

  private fun isAiEnabled(): AiEnabledState {
    val isEap = ApplicationInfo.getInstance().isEAP
    val facade = LicensingFacade.getInstance()

    // A null facade means licensing data cannot be read at all, so the decision falls back to the
    // kind of build instead of the license.
    if (facade == null) {
      if (PlatformUtils.isCommunityEdition()) {
        LOG.debug("LicensingFacade is missing in community edition IDE " + ApplicationInfo.getInstance().versionName)
        return AiEnabledState(enabled = true, initialized = true)
      }
      if (isEap) {
        // the license may not be initialized yet in an EAP build -> keep AI features enabled
        LOG.debug("LicensingFacade might not be initialized in a EAP build -> allow AI features")
        return AiEnabledState(enabled = true, initialized = true)
      }

      LOG.debug("LicensingFacade is not ready yet")
      return AiEnabledState(enabled = false, initialized = false)
    }

    // The stamp is looked up for the platform's own product code, and a null result means no stamp
    // is known for it.
    val productLicense = getProductLicense(facade)
    // evaluation licenses keep AI features enabled instead of restricting them based on the license
    if (productLicense != null && isEvalLicense(productLicense)) {
      LOG.debug("Disabling AI features based on the license isn't supported for EAP or missing licenses")
      return AiEnabledState(enabled = true, initialized = true)
    }

    // Example: stamp present and ai_enabled false gives IdeLicense. Stamp null and ai_enabled
    // false gives IdeLicenseNotInitialized. Stamp null and ai_enabled true still gives Allowed.
    val isInitialized = productLicense != null
    if (LOG.isDebugEnabled) {
      LOG.debug("AI is " + (if (facade.ai_enabled) "enabled" else "disabled") + " based on the license, initialized = $isInitialized")
    }
    return AiEnabledState(enabled = facade.ai_enabled, initialized = isInitialized)
  }

  private fun getProductLicense(facade: LicensingFacade): String? {
    return facade.getConfirmationStamp(facade.platformProductCode)
  }

  /**
   * Example: a stamp "eval:..." returns true; a stamp starting with "key:" returns false.
   */
  private fun isEvalLicense(stamp: String): Boolean = stamp.startsWith(EVAL_PREFIX)

}
