/*
 * Adds the run actions of HTTP request run markers to the intention menu at the caret. It works
 * only for HTTP request files with the v2 toolbar enabled. It gathers every range highlighter
 * overlapping the whole logical line that holds the offset and keeps those drawn by
 * HttpRequestRunLineMarkerV2. The children of each kept marker's gutter popup group are then
 * appended to the gutter actions the menu shows.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeInsight.daemon.impl.IntentionMenuContributor
import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.psi.PsiFile
import com.intellij.util.Processors

class HttpRequestIntentionMenuContributor  : IntentionMenuContributor {

  override fun collectActions(hostEditor: Editor,
                              hostFile: PsiFile,
                              intentions: ShowIntentionsPass.IntentionsInfo,
                              passIdToShowIntentionsFor: Int,
                              offset: Int) {
    if (hostFile !is HttpRequestPsiFile) return
    if (!HttpClientNotificationPanelProvider.isToolbarV2Enabled()) return
    // collect the gutter actions of the run markers on the line of the offset
    val markersAtOffset = arrayListOf<RangeHighlighter>()
    (hostEditor.markupModel as? MarkupModelEx)?.processRangeHighlightersOverlappingWith(hostEditor.document.getLineStartOffset(hostEditor.offsetToLogicalPosition(offset).line), hostEditor.document.getLineEndOffset(hostEditor.offsetToLogicalPosition(offset).line),
                                                                                        Processors.cancelableCollectProcessor(markersAtOffset))

    // Highlighters with no line marker renderer or with another renderer type add nothing. A
    // marker whose popup group is null also adds nothing, and getChildren is called without an
    // event.
    val guttersForOffset = markersAtOffset.asSequence()
      .mapNotNull { it.lineMarkerRenderer }
      .filterIsInstance<HttpRequestRunLineMarkerV2>()
      .flatMap { it.correspondingGutterIconRenderer.popupMenuActions?.getChildren(null)?.asIterable() ?: emptyList() }

    intentions.guttersToShow += guttersForOffset
  }
}
