package com.intellij.ml.llm.markdown

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.ALL_SUMMARY_SCORE
import com.intellij.ml.llm.core.statistics.GENERATED_SUMMARY_MESSAGE_LENGTH
import com.intellij.ml.llm.core.createNotificationGroup
import com.intellij.ml.llm.core.statistics.ScoreResult
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary
import com.intellij.notification.NotificationType
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.Alarm
import io.netty.handler.codec.http.QueryStringDecoder
import java.net.URI
import org.intellij.plugins.markdown.extensions.MarkdownBrowserPreviewExtension
import org.intellij.plugins.markdown.ui.preview.BrowserPipe
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanel

internal class ScoreLinkProvider(private val panel: MarkdownHtmlPanel) : MarkdownBrowserPreviewExtension {
  override fun dispose() = Unit
  /**
   * Declared above the init block so it is already assigned when the init block subscribes it,
   * since initializers and init blocks run in declaration order.
   */
  private val handler = BrowserPipe.Handler { data: String -> scoreLike(data) }

  class Provider : MarkdownBrowserPreviewExtension.Provider {
    override fun createBrowserExtension(panel: MarkdownHtmlPanel): ScoreLinkProvider {
      return ScoreLinkProvider(panel)
    }
  }

  init {
    panel.browserPipe?.subscribe("openLink", handler)
    // dispose itself does nothing, so this registration is what unsubscribes the handler when the
    // extension is disposed.
    Disposer.register(this) { panel.browserPipe?.removeSubscription("openLink", handler) }
  }

  private fun scoreLike(link: String): Boolean {
    if (!Registry.`is`("markdown.open.vcs.log.link")) return true
    val uri = URI.create(link)
    if (uri.scheme == "log" && uri.authority == "score") {
      val project = panel.project ?: return true
      val parameters = QueryStringDecoder(uri).parameters()
      val type = parameters["type"]?.first() ?: return true
      // toBoolean gives true only for the text true, ignoring case, while toInt throws on a
      // non-numeric length.
      val allSummary = parameters["all_summary"]?.first()?.toBoolean() ?: return true
      val generatedMessageLength = parameters["generated_message_length"]?.first()?.toInt() ?: return true

      val activity = GenerateCommitSummary.getActivity(project) ?: return true
      activity.scored(if (type == "like") ScoreResult.YES else ScoreResult.NO) {
        arrayListOf(ALL_SUMMARY_SCORE.with(allSummary), GENERATED_SUMMARY_MESSAGE_LENGTH.with(generatedMessageLength))
      }

      val notification = createNotificationGroup().createNotification(
        LLMBundle.message("action.ai.generated.summary.dialog.title.score"),
        LLMBundle.message("action.ai.generated.summary.dialog.message.your.score.saved"),
        NotificationType.INFORMATION
      )
      notification.notify(project)
      // The notification expires after 3000 ms, scheduled on a pooled thread with the selected
      // editor as the alarm's parent.
      Alarm(Alarm.ThreadToUse.POOLED_THREAD, FileEditorManager.getInstance(project).selectedEditor).addRequest({ notification.expire() },
                                                                                                               3000)
      return false
    }
    return true
  }
}
