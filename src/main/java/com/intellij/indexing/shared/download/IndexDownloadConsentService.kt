/*
 * Finds the suggestions whose consent is still UNKNOWN, shows one information notification that
 * names their kinds, and records the user's answer for all of them at once. Reading and writing
 * both go through the application-level SharedIndexDownloadConsentStore. This class keeps no state
 * of its own besides the project.
 */
package com.intellij.indexing.shared.download

import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * Asks the user whether shared indexes may be downloaded for a project; the answer goes to the consent store.
 */
@Service(Service.Level.PROJECT)
class IndexDownloadConsentService(private val project: Project) {
  fun showNotifications(suggestions: List<SharedIndexSuggestion>) {
    val store = service<SharedIndexDownloadConsentStore>()
    // The project-aware lookup is used, so a suggestion that a project overrider or an earlier
    // answer has already decided never appears in the notification.
    val undecided = suggestions.filter { store.getDecision(it, project) == IndexDownloadConsentDecision.UNKNOWN }
    if (undecided.isEmpty()) return
    // Kind texts are deduplicated and sorted: two suggestions whose kind text is "project" produce
    // "project" once in the message.
    val kinds = undecided.map { it.sharedIndexConsentNotificationKindPresentableText }.distinct().sorted().joinToString(", ")
    // Closes over undecided, so an answer covers exactly the suggestions listed in the
    // notification, each stored under its kind and URL.
    fun decide(decision: IndexDownloadConsentDecision) {
      for (suggestion in undecided) {
        store.setDecision(IndexDownloadConsentDecisionKey(suggestion.sharedIndexId.kind, suggestion.url), decision)
      }
    }
    NotificationGroupManager.getInstance()
      .getNotificationGroup("Shared Indexes Recommendations")
      .createNotification(SharedIndexesBundle.message("notification.consent.title"),
                          SharedIndexesBundle.message("notification.consent.content", kinds),
                          NotificationType.INFORMATION)
      .addAction(NotificationAction.createSimpleExpiring(SharedIndexesBundle.message("notification.consent.allow")) {
        decide(IndexDownloadConsentDecision.ALLOWED)
      })
      .addAction(NotificationAction.createSimpleExpiring(SharedIndexesBundle.message("notification.consent.deny")) {
        decide(IndexDownloadConsentDecision.DENIED)
      })
      .notify(project)
  }
}
