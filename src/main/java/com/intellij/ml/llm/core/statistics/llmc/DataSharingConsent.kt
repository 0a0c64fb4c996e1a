package com.intellij.ml.llm.core.statistics.llmc

import com.intellij.ide.util.PropertiesComponent
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.util.concurrency.annotations.RequiresEdt

private const val DATA_SHARING_CONSENT_ASKED = "llm.data.sharing.consent.asked"

/**
 * Asks once, in builds that record the detailed log (EAP), whether the user agrees to share it;
 * the answer is kept in the settings, where it can be changed later.
 */
@RequiresEdt
fun Project.askDataSharingConsentIfNeeded() {
  val application = ApplicationManager.getApplication()
  if (application.isUnitTestMode || !application.isEAP) return
  val properties = PropertiesComponent.getInstance()
  if (properties.isTrueValue(DATA_SHARING_CONSENT_ASKED)) return
  properties.setValue(DATA_SHARING_CONSENT_ASKED, true)
  val agreed = MessageDialogBuilder.yesNo(LLMBundle.message("dialog.title.data.sharing"), LLMBundle.message("dialog.message.data.sharing"))
    .ask(this)
  LLMSettingsManager.getInstance().isDataSharingEnabled = agreed
}
