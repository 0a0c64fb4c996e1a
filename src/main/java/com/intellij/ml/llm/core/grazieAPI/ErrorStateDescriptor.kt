/*
 * Models an error shown to the user as text plus a GrazieErrorEnum reason. It is either
 * informative only, or carries a link that triggers an ErrorStateAction. The companion builds a
 * shared retry error and an out-of-quota error chosen by license tier.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.license.AILicenseTypeStorage

sealed class ErrorStateDescriptor(val text: String, val reason: GrazieErrorEnum) {
  class Informative(text: String, reason: GrazieErrorEnum = GrazieErrorEnum.Unknown) : ErrorStateDescriptor(text, reason)
  class Actionable(text: String, reason: GrazieErrorEnum, val linkText: String, val action: ErrorStateAction) :
    ErrorStateDescriptor(text, reason) {
    constructor(text: String, linkText: String, action: ErrorStateAction) : this(text, GrazieErrorEnum.Unknown, linkText, action)
  }

  companion object {
    /**
     * Created once when the companion initializes, so its messages are resolved at that point; its
     * reason is Unknown.
     */
    val Default = Actionable(LLMBundle.message("llm.error.unknown"), LLMBundle.message("llm.link.try.again"), ErrorStateAction.DefaultRetry)

    /**
     * A function rather than a value, so the license tier is read again on each call; both
     * branches use the OutOfQuota reason.
     */
    fun OutOfPrompts(): Actionable {
      val isPro = AILicenseTypeStorage.instance.isPro
      if (isPro) {
        return Actionable(LLMBundle.message("llm.error.out.of.prompts.pro.477"),
                          GrazieErrorEnum.OutOfQuota,
                          LLMBundle.message("llm.error.out.of.prompts.pro.contact.support.477"),
                          ErrorStateAction.ContactSupport)
      }
      else {
        return Actionable(LLMBundle.message("llm.error.out.of.prompts.trial.477"),
                          GrazieErrorEnum.OutOfQuota,
                          LLMBundle.message("llm.error.out.of.prompts.trial.get.access.477"),
                          ErrorStateAction.GetUnlimitedAccess)
      }
    }
  }
}
