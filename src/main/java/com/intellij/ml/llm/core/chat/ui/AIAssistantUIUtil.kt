package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.fus.AIAssistantAuthorizationEventLogger
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.help.HelpManager
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.JEditorPane
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import ai.grazie.quota.QuotaRefill
import ai.grazie.utils.mpp.time.Timestamp
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.isAssistantAllowed
import com.intellij.ml.llm.core.license.JBAI_PRO
import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel
import java.math.RoundingMode
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.lang.Language
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

/**
 * Sets the text from the flow's current value and applies each later emission.
 */
fun <T : JEditorPane, V> Cell<T>.bindText(scope: CoroutineScope, stateFlow: StateFlow<V>, transform: (V) -> String) = apply {
  scope.launch {
    // Any modality lets the update run while a modal dialog is open.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      stateFlow.collect { component.text = transform(it) }
    }
  }
}

fun <T : JEditorPane, V> Cell<T>.bindText(scope: CoroutineScope, stateFlow: StateFlow<V>) = bindText(scope, stateFlow) { it.toString() }

/**
 * Adds a link that opens the help topic on disabling the assistant and logs the click.
 */
fun Row.howCompletelyDisableLink() {
  link(LLMBundle.message("project.settings.how.completely.disable")) {
    HelpManager.getInstance().invokeHelp("ai.assistant.settings.disable")
    AIAssistantAuthorizationEventLogger.logHowToDisableAiClicked()
  }.applyToComponent {
    setExternalLinkIcon()
  }
}

object AIAssistantUIUtil {
  private const val HOUR_MILLIS = 60L * 60 * 1000
  private val AI_ASSISTANT_FILE_KEY: Key<Boolean> = Key.create("AIAssistant.File")

  /**
   * The assistant can be used in [project]: nothing turns it off there and the user is signed in
   * to the AI service.
   */
  fun isAssistantActive(project: Project?): Boolean =
    isAssistantAllowed(project) && GrazieJbaAuthService.instance.authState.value.isAuthenticated()

  /**
   * Marks [file] as one the assistant made to show code of an answer (a code snippet of the chat).
   */
  fun markAIAssistantFile(file: VirtualFile) {
    file.putUserData(AI_ASSISTANT_FILE_KEY, true)
  }

  /**
   * [file] holds code the assistant shows, not a file of the project: no intentions are offered in
   * it, and PHP code in it needs no open tag.
   */
  fun isAIAssistantFile(file: VirtualFile): Boolean = file.getUserData(AI_ASSISTANT_FILE_KEY) == true

  fun isFinalRelease(): Boolean = !ApplicationManager.getApplication().isEAP

  /**
   * The language a code fence names ("kotlin", "java", "py" ...): by id, then by file extension;
   * Language.ANY when none matches.
   */
  fun findLanguage(languageId: String): Language {
    if (languageId.isEmpty()) return Language.ANY
    return Language.getRegisteredLanguages().firstOrNull { it.id.equals(languageId, ignoreCase = true) }
           ?: (FileTypeManager.getInstance().getFileTypeByExtension(languageId) as? LanguageFileType)?.language
           ?: Language.ANY
  }

  /**
   * Shows the assistant tool window with [chat] in focus.
   */
  fun openChat(project: Project, chat: ChatSession) {
    AIAssistantToolWindowFactory.activateToolWindow(project)
    project.service<FocusedChatSessionHost>().focusChatSession(chat)
  }

  /**
   * Makes the button the default one of its panel.
   */
  fun <T : JButton> defaultStyle(cell: Cell<T>): Cell<T> = cell.applyToComponent { isDefaultCapable = true }

  /**
   * Makes the button the default one of its panel.
   */
  fun defaultStyle(button: JButton) {
    button.isDefaultCapable = true
  }

  /**
   * Opens the licence dialog of the AI product; [onClose] runs once it is closed.
   */
  fun activateLicense(project: Project?, purpose: LicenseDialogPurpose = LicenseDialogPurpose.LICENSE, onClose: () -> Unit = {}) {
    AIAssistantServiceScope.scope.openLicenseDialog(JBAI_PRO, purpose, onClose = onClose)
  }

  /**
   * What is left of the last known quota: whole days and hours until its period ends and the
   * share of credits not yet spent; null while no quota is known.
   */
  fun getRemainedQuotasPercent(): RemainedQuotasInfo? {
    val quota = QuotaManager.getInstance().lastQuota.value ?: return null
    val maximum = quota.maximum.value.value
    val percents = if (maximum.signum() <= 0) 0
    else (maximum - quota.current.value.value).multiply(100.toBigDecimal()).divide(maximum, 0, RoundingMode.DOWN).toInt().coerceIn(0, 100)
    val hoursLeft = ((quota.until.millis - Timestamp.now().millis) / HOUR_MILLIS).coerceAtLeast(0).toInt()
    return RemainedQuotasInfo(hoursLeft / 24, hoursLeft % 24, percents)
  }

  /**
   * Whole days until the quota is refilled, a started day counted as a whole one; 0 when unknown or
   * past.
   */
  fun getRefillInDays(refill: QuotaRefill?): Int {
    val millisLeft = (refill ?: return 0).at.millis - Timestamp.now().millis
    if (millisLeft <= 0) return 0
    return ((millisLeft + 24 * HOUR_MILLIS - 1) / (24 * HOUR_MILLIS)).toInt()
  }

  /**
   * The icon of a message dialog shown over [component]: the assistant's own icon.
   */
  fun getMessageDialogIcon(component: JComponent): Icon = MLLlmIcons.AiAssistantColored

  fun trialRemainedPanel(panel: Panel) {
    getRemainedQuotasPercent()?.let { AIAssistantUIUtilTrialRemainedPanelClosure(it)(panel) }
  }
}
