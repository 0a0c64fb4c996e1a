/*
 * Supplies the localized strings for the agreement dialogs. Titles and button labels come either
 * from the plugin bundle or from the shared agreements bundle. The short dialog's body picks
 * first-time or update wording, plus a terms link chosen by release type.
 */
package com.intellij.ml.llm.core.license.agreement

import com.intellij.ide.gdpr.EndUserAgreement
import com.intellij.ide.gdpr.Version
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import java.util.ResourceBundle
import org.jetbrains.annotations.Nls

/**
 * Terms-of-service link used in final releases; the constant below serves every other build.
 */
private const val AI_TERMS_OF_SERVICE: String = "https://vendor.example/legal/docs/terms/ai-service/"

private const val AI_TERMS_OF_SERVICE_EAP: String = "https://vendor.example/legal/docs/terms/ai/"

private const val AI_ACCEPTABLE_USE_POLICY: String = "https://vendor.example/legal/docs/terms/ai/acceptable-use/"

internal class AiAgreementUiData(val document: EndUserAgreement.Document) {
  /**
   * The bundle is looked up on each property access; this class caches nothing.
   */
  private fun getCommonEulaBundle(): ResourceBundle {
    return ResourceBundle.getBundle("messages.AgreementsBundle")
  }

  @get:Nls
  val title: String
    get() = LLMBundle.message("agreement.title")

  @Nls
  fun getAcceptanceText(acceptedVersion: Version): String {
    val agreeButtonText = agreeButtonText
    // Example: a user who never accepted gets wording with both the terms and acceptable-use
    // links. A user who accepted an older version gets update wording with only the terms link.
    return if (acceptedVersion.isUnknown) {
      LLMBundle.message("agreement.content", agreeButtonText, getAiTermsOfServiceLink(), AI_ACCEPTABLE_USE_POLICY)
    }
    else {
      LLMBundle.message("agreement.content.update", agreeButtonText, getAiTermsOfServiceLink())
    }
  }

  private fun getAiTermsOfServiceLink(): String {
    return if (AIAssistantUIUtil.isFinalRelease()) AI_TERMS_OF_SERVICE else AI_TERMS_OF_SERVICE_EAP
  }

  @get:Nls
  val checkboxText: String
    get() = getCommonEulaBundle().getString("userAgreement.dialog.checkBox")

  @get:Nls
  val agreeButtonText: String
    get() = LLMBundle.message("agreement.agree")

  @get:Nls
  val continueButtonText: String
    get() = getCommonEulaBundle().getString("userAgreement.dialog.continue")

  @get:Nls
  val declinedButtonText: String
    get() = LLMBundle.message("agreement.decline")
}
