/*
 * Recommends project shared indexes when a dumb-indexing session runs long. Each session start
 * launches a coroutine in the service scope that waits five minutes and then gathers suggestions.
 * A session finish cancels and removes that job, so only sessions lasting over five minutes reach
 * a notification. The session map is the only state shared between the start and finish calls.
 * Both calls do nothing outside EAP builds.
 */
package com.intellij.indexing.shared.ultimate.license

import com.intellij.ide.nls.NlsMessages
import com.intellij.indexing.shared.download.IndexDownloadConsentService
import com.intellij.indexing.shared.download.SharedIndexDownloadConsentStore
import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.indexing.shared.ultimate.project.ProjectSharedIndexes
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The recommendation is active only in EAP builds.
@Service(Service.Level.PROJECT)
internal class ProjectSharedIndexRecommendation(private val project: Project, private val scope: CoroutineScope) {
  /**
   * Session id to pending job; an entry stays after its job ends until the finish call removes it.
   */
  private val indexingIds = ConcurrentHashMap<Long, Job>()

  internal fun onStartedDumbIndexing(sessionId: Long) {
    if (!ApplicationManager.getApplication().isEAP) return
    indexingIds[sessionId] = scope.launch {
      // Cancelling during this delay ends the job before any suggestion or notification.
      delay(5.minutes)
      val suggestions = suggestProjectSharedIndexes(project)
      // Permitted when at least one suggestion passes the consent filter.
      val havePermit = service<SharedIndexDownloadConsentStore>().run {
        filterAllowed(suggestions, project).isNotEmpty()
      }
      if (havePermit) {
        // Names are deduplicated and sorted ignoring case, keeping the first spelling: "b", "A",
        // "a" gives "A", "b".
        val namesOfKinds = suggestions.map {
          it.sharedIndexConsentNotificationKindPresentableText
        }.toSortedSet(String.CASE_INSENSITIVE_ORDER).toList()
        val content = SharedIndexesBundle.message("notification.consent.content", NlsMessages.formatAndList(namesOfKinds))
        NotificationGroupManager.getInstance()
          .getNotificationGroup("Shared Indexes Recommendations")
          .createNotification(SharedIndexesBundle.message("notification.title.shared.indexes.configure"), content,
                              NotificationType.INFORMATION)
          .setImportantSuggestion(true)
          .setSuggestionType(true)
          .setCollapseDirection(Notification.CollapseActionsDirection.KEEP_LEFTMOST)
          .addAction(NotificationAction.createSimpleExpiring(SharedIndexesBundle.message("notification.action.shared.indexes.configure")) {
            // The expiring action closes the notification when clicked, then opens this help
            // topic.
            HelpManager.getInstance().invokeHelp("shared-indexes-settings")
          })
          .notify(project)
      }
      else if (!havePermit && ProjectSharedIndexes.isEnabled()) {
        // With no allowed suggestion, the whole list goes to the consent service's notifications
        // instead.
        project.service<IndexDownloadConsentService>().showNotifications(suggestions)
      }
    }
  }

  internal fun onFinishedDumbIndexing(sessionId: Long) {
    if (!ApplicationManager.getApplication().isEAP) return
    // Unknown ids are ignored, and cancelling a job that has already finished has no effect.
    indexingIds.remove(sessionId)?.cancel("Indexing is completed")
  }
}
