/*
 * Decides whether the current AI agreement counts as accepted and shows the dialogs that record
 * acceptance. The latest document comes from the first usable of three sources: a system property,
 * then a cached file under the common data path, then a bundled resource. The first two are
 * skipped when their version is unknown. Acceptance compares the major version stored in Prefs
 * with the document's major version. Accepting publishes statusChanged on the application message
 * bus so that subscribers can refresh.
 */
package com.intellij.ml.llm.core.license.agreement

import com.intellij.ide.Prefs
import com.intellij.ide.gdpr.EndUserAgreement
import com.intellij.ide.gdpr.Version
import com.intellij.ide.gdpr.showAgreementUi
import com.intellij.ml.llm.core.chat.ui.AIAssistantUITestAction
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.getApplication
import com.intellij.util.ResourceUtil
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

/**
 * A service that deals with AI Assistant agreement-related things.
 */
@Service
class AiAgreementManager(internal val scope: CoroutineScope) {
  companion object {
    private const val AGREEMENT_DOC = "aiEua"

    private val logger = logger<AiAgreementManager>()
    private const val AI_RELATIVE_RESOURCE_PATH = "PrivacyPolicy"
    private const val AI_POLICY_TEXT_PROPERTY = "jb.privacy.policy.ai.assistant.text"
    fun getInstance() = service<AiAgreementManager>()
  }

  private fun getAcceptedAiPrivacyPolicyVersion(): Version {
    // Reads the version string saved under the per-document key, passing null on when nothing was
    // stored.
    val versionString = Prefs.get(getAcceptedAiPrivacyPolicyKey(), null)
    return Version.fromString(versionString)
  }

  private fun getAcceptedAiPrivacyPolicyKey(): String {
    // dropAiAgreement removes this same key, which clears what getAcceptedAiPrivacyPolicyVersion
    // returns.
    return "JetBrains.privacy_policy.${AGREEMENT_DOC}_accepted_version"
  }

  private fun getAiDocumentContentFile(): Path {
    return PathManager.getCommonDataPath().resolve(AI_RELATIVE_RESOURCE_PATH).resolve("$AGREEMENT_DOC.cached")
  }

  fun isLatestAIAgreementAccepted(): Boolean = isAgreementAccepted(getLatestAIAgreement())

  fun dropAiAgreement() = Prefs.remove(getAcceptedAiPrivacyPolicyKey())
  private fun isAgreementAccepted(document: EndUserAgreement.Document): Boolean {
    // When a debug override is set, it decides the result before any version check.
    AIAssistantUITestAction.debugState?.agreementAccepted?.let {
      return it
    }

    val thisVersion = document.version
    // Example: a document versioned 999.0 or 2.999 counts as accepted without reading Prefs.
    if (thisVersion.isUnknown() || thisVersion.major == 999 || thisVersion.minor == 999) {
      // unknown or 999 versions need no acceptance
      return true
    }
    val acceptedByUser = getAcceptedAiPrivacyPolicyVersion()
    // Only major versions are compared. A stored 2.0 against document 2.5 counts as accepted,
    // while a stored 1.9 against document 2.0 does not.
    return !acceptedByUser.isUnknown() && acceptedByUser.major >= thisVersion.major
  }

  internal fun acceptAgreement(doc: EndUserAgreement.Document) {
    EndUserAgreement.setAccepted(doc)
    // Subscribers are notified synchronously, right after the document is marked accepted.
    getApplication().messageBus.syncPublisher(AIAgreementListener.TOPIC).statusChanged()
  }

  fun getLatestAgreementVersion() = getLatestAIAgreement().version

  /**
   * Displays the agreement dialog unless the latest agreement is already accepted.
   * Returns whether the agreement is accepted.
   */
  @RequiresEdt
  fun showEulaAcceptanceDialogIfNecessary(project: Project?, shortVersion: Boolean = true): Boolean {
    val document = getLatestAIAgreement()
    // The document is reloaded on every call, so a newer property or cached version can bring the
    // dialog back.
    if (!isAgreementAccepted(document)) {
      return showAcceptanceDialogForDocument(project, document, shortVersion)
    }
    return true
  }

  /**
   * Displays the agreement dialog every time, whether or not it was accepted before.
   * */
  @RequiresEdt
  fun showEulaAcceptanceDialog(project: Project, shortVersion: Boolean = true): Boolean {
    return showAcceptanceDialogForDocument(project, getLatestAIAgreement(), shortVersion)
  }

  @RequiresEdt
  private fun showAcceptanceDialogForDocument(project: Project?, document: EndUserAgreement.Document, shortVersion: Boolean): Boolean {
    val data = AiAgreementUiData(document)
    if (shortVersion) {
      logger.debug("Showing a short agreement dialog version")
      // An unknown accepted version selects the first-time wording, and a known one selects the
      // update wording.
      val acceptedVersion = getAcceptedAiPrivacyPolicyVersion()

      val result = Messages.showOkCancelDialog(project, data.getAcceptanceText(acceptedVersion), data.title,
                                               data.agreeButtonText, data.declinedButtonText, Messages.getQuestionIcon()) == Messages.OK
      if (result) {
        acceptAgreement(data.document)
      }
      else {
        logger.info("AI agreement declined by user. Short version")
      }
      return result
    }

    logger.debug("Showing a full agreement dialog version")
    val result = showAgreementUi {
      setHtmlText(data.document.text)
      exitOnCancel = false
      useRtfPane = false
      setTitle(data.title)
      declineButton(data.declinedButtonText) { dlg -> dlg.close(1) }
      // The checkbox handler below turns this button on and off. Acceptance is recorded before the
      // dialog closes.
      acceptButton(data.continueButtonText, false) { dlg ->
        acceptAgreement(data.document)
        dlg.close(0)
      }
      checkBox(data.checkboxText) { checkbox ->
        this.enableAcceptButton(checkbox.isSelected)
        if (checkbox.isSelected()) {
          focusToAcceptButton()
        }
      }
    }
    if (!result) {
      logger.info("AI agreement declined by user. Full version")
    }
    return result
  }

  private fun getLatestAIAgreement(): EndUserAgreement.Document {
    // Agreement text from a system property takes priority, but only when a version can be read
    // from it.
    val policyText: String? = System.getProperty(AI_POLICY_TEXT_PROPERTY, null)
    if (policyText != null) {
      val doc = EndUserAgreement.Document(AGREEMENT_DOC, policyText)
      if (!doc.version.isUnknown) return doc
    }

    // Next comes the cached file, which is also used only when its version is known.
    val fileDocument = EndUserAgreement.loadContent(AGREEMENT_DOC, getAiDocumentContentFile())
    if (fileDocument != null && !fileDocument.version.isUnknown) {
      return fileDocument
    }

    // The bundled HTML is the last fallback and is used whatever its version; if it is missing,
    // this throws.
    val resourceAsStream = javaClass.getResourceAsStream("/${AGREEMENT_DOC}.html")
                           ?: error("Can't find AI Assistant EULA bundled text")
    return resourceAsStream.use { stream ->
      EndUserAgreement.Document(AGREEMENT_DOC, ResourceUtil.loadText(stream))
    }
  }
}
