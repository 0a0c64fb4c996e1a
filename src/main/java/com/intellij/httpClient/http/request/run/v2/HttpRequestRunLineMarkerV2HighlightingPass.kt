/*
 * Keeps run-request gutter markers in an editor in step with the request blocks of an HTTP request
 * file, in two phases. doCollectInformation matches request blocks against the marker infos stored
 * on the editor, keyed by smart-pointer start offset, and records additions, range updates and
 * removals in a MarkerUpdater kept in editor user data. doApplyInformationToEditor then takes that
 * pending updater, changes highlighters and the gutter, recomputes each marker's line and stores
 * the resulting set back. Markers whose request cannot run are put in a cache so a later pass can
 * retrieve them instead of building new ones.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.run.HttpRequestActionsProvider
import com.intellij.httpClient.http.request.run.HttpRequestLineMarkerProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPointerManager
import java.util.TreeMap

internal class HttpRequestRunLineMarkerV2HighlightingPass(
  private val file: HttpRequestPsiFile,
  private val editor: Editor,
) : TextEditorHighlightingPass(file.project, editor.document),
    DumbAware {

  /**
   * These live in editor user data, not in the pass, so each new pass on the same editor sees what
   * the previous one collected and applied.
   */
  var lastModificationCount by editor.userData(LAST_MODIFICATION_COUNT)
  var currentMarkerInfos by editor.userData(CURRENT_MARKER_INFOS)
  var currentMarkersUpdater by editor.userData(MARKER_UPDATER)
  var markersCache by editor.userData(MARKERS_CACHE)
  var enablingState by editor.userData(ENABLING_STATE)

  override fun doCollectInformation(progress: ProgressIndicator) {
    val currentEnablingState = HttpRequestRunLineMarkerV2EnablingListener.currentEnablingState()
    val currentModificationStamp = editor.document.modificationStamp
    val markerUpdater = MarkerUpdater()

    val enablingStateChanged = currentEnablingState != enablingState
    if (enablingStateChanged) {
      for (markerInfo in currentMarkerInfos.orEmpty()) {
        markerUpdater.remove(markerInfo, true)
      }
    } else if (lastModificationCount != null && lastModificationCount == currentModificationStamp) {
      return
    }

    // Key true holds markers whose pointer no longer has a range; key false holds those still
    // anchored.
    val markerInfosWithValidRange = (if (enablingStateChanged) emptyList() else currentMarkerInfos.orEmpty()).groupBy { it.pointer.range == null }

    val invalidMarkers = markerInfosWithValidRange[true].orEmpty()
    // If two markers share a start offset, say both at 120, each one replaced in the aggregation
    // is removed with disposal and only the last is kept.
    val currentMarkers = markerInfosWithValidRange[false]
      .orEmpty()
      .groupingBy { it.pointer.range!!.startOffset }
      .aggregate<CurrentMarkerInfo, Int, CurrentMarkerInfo> { _, accumulator, element, first ->
        if (accumulator != null) {
          markerUpdater.remove(accumulator, true)
        }
        element
      }
      .let { TreeMap(it) }

    val temporaryInvalidMarkers = markersCache ?: TemporaryInvalidMarkersCache()

    val pointerManager = SmartPointerManager.getInstance(file.project)
    for (request in HttpRequestPsiUtils.getRequestBlocks(file).asSequence().map(HttpRequestRunLineMarkerV2HighlightingPassDoCollectInformationClosure2)) {
      progress.checkCanceled()
      val pointer = SmartPointerManager.createPointer(request)
      // A pointer freshly made for a live request block is expected to have a range, hence the
      // non-null assertion.
      val requestPointerRange = pointer.range!!
      val existingMarker = currentMarkers[requestPointerRange.startOffset]
      // The anchor is null both when no anchor element exists and when the request cannot be
      // executed.
      val anchor =
        anchorElement(request)?.takeIf { HttpRequestLineMarkerProvider.canBeExecuted(request) }
      when {
        existingMarker != null && pointerManager.pointToTheSameElement(existingMarker.pointer, pointer) -> {
          currentMarkers.remove(requestPointerRange.startOffset)
          when {
            anchor != null && !TextRange.areSegmentsEqual(anchor.textRange, existingMarker.rangeHighlighter) -> {
              markerUpdater.update(existingMarker, anchor.textRange)
            }
            // The marker is cached and removed without disposal, so the same marker object can be
            // retrieved later.
            anchor == null -> {
              temporaryInvalidMarkers.cache(existingMarker.pointer, existingMarker.marker)
              markerUpdater.remove(existingMarker, false)
            }
          }
          pointerManager.removePointer(pointer)
        }
        existingMarker == null && anchor != null -> {
          // On a cache hit the cached pointer replaces the fresh one, which is then released.
          val (requestPointer, marker) = temporaryInvalidMarkers.retrieveFromCache(pointerManager, pointer)
            ?.also { pointerManager.removePointer(pointer) }
          ?: run {
            val strategy = HttpRequestActionsProvider.getActionsProvider()
            pointer to HttpRequestRunLineMarkerV2(
              strategy.provideActions(request, emptyList()).map { wrapAction(anchor, it) },
              editor as EditorEx,
              HttpRequestRunLineMarkerV2HighlightingPassDoCollectInformationClosure3(strategy)
            )
          }
          markerUpdater.add(NewMarkerInfo(requestPointer, anchor.textRange, marker))
        }
        else -> pointerManager.removePointer(pointer)
      }
    }

    // Whatever is left has either lost its range or matched no request block, so it is removed and
    // disposed.
    for (invalidMarker in invalidMarkers + currentMarkers.values) {
      markerUpdater.remove(invalidMarker, true)
    }

    // An empty updater is not stored, so any pending updater not yet applied stays in place.
    if (!markerUpdater.isEmpty()) {
      currentMarkersUpdater = markerUpdater
    }
    markersCache = temporaryInvalidMarkers
    enablingState = currentEnablingState
    lastModificationCount = currentModificationStamp
  }

  override fun doApplyInformationToEditor() {
    val markerInfos = currentMarkerInfos.orEmpty().toMutableSet()
    // The pending updater is taken and cleared so each update is applied only once.
    val updates = currentMarkersUpdater.also { currentMarkersUpdater = null }
    var needsUpdateUI = false

    updates?.toRemove?.run {
      forEach { (markerInfo, dispose) ->
        removeMarkerFromEditor(editor, markerInfo, dispose)
        markerInfos.remove(markerInfo)
        needsUpdateUI = true
      }
      clear()
    }
    // An update swaps the highlighter but leaves the gutter component alone, so it does not set
    // needsUpdateUI.
    updates?.toUpdate?.let { markerUpdates ->
      markerUpdates.forEach { (markerInfo, range) ->
        val (_, rangeHighlighter, marker) = markerInfo
        markerInfos.remove(markerInfo)
        editor.markupModel.removeHighlighter(rangeHighlighter)
        markerInfos.add(markerInfo.copy(rangeHighlighter = createHighlighter(range, marker)))
      }
      markerUpdates.clear()
    }
    updates?.toAdd?.run {
      forEach { (requestPointer, range, marker) ->
        val newRangeHighlighter = createHighlighter(range, marker)
        (editor as EditorEx).gutterComponentEx.add(marker)
        markerInfos.add(CurrentMarkerInfo(requestPointer, newRangeHighlighter, marker))
        needsUpdateUI = true
      }
      clear()
    }
    for ((_, rangeHighlighter, marker) in markerInfos) {
      marker.line = editor.offsetToLogicalPosition(rangeHighlighter.startOffset).line
    }
    currentMarkerInfos = markerInfos
    if (needsUpdateUI) {
      (editor as EditorEx).gutterComponentEx.revalidate()
    }
  }

  /**
   * The highlighter has no text attributes and targets whole lines; the marker serves as its line
   * marker renderer and supplies its gutter icon renderer.
   */
  private fun createHighlighter(range: Segment, marker: HttpRequestRunLineMarkerV2): RangeHighlighter = editor.markupModel.addRangeHighlighter(
    /* textAttributesKey = */ null,
    /* startOffset = */ range.startOffset,
    /* endOffset = */ range.endOffset,
    /* layer = */ HighlighterLayer.ADDITIONAL_SYNTAX,
    /* targetArea = */ HighlighterTargetArea.LINES_IN_RANGE
  ).apply {
    gutterIconRenderer = marker.correspondingGutterIconRenderer
    lineMarkerRenderer = marker
  }
}
