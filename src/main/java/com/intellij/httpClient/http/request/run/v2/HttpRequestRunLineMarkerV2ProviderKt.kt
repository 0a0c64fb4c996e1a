/*
 * Shared helpers for the V2 run line markers: editor user-data keys that hold marker state, the
 * check deciding whether V2 markers are used, and routines that pick a request's anchor element,
 * wrap gutter actions and remove a marker. clearDataHolder resets every key at once, so a holder
 * returns to the state it had before any V2 markers were built.
 */
@file:JvmName("HttpRequestRunLineMarkerV2ProviderKt")

package com.intellij.httpClient.http.request.run.v2

import com.intellij.execution.lineMarker.LineMarkerActionWrapper
import com.intellij.httpClient.http.request.debug.HttpRequestDebuggerUtils
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.psi.PsiElement

private const val CACHE_LIFETIME = 10000L

private const val CACHE_SIZE = 20

internal val LAST_MODIFICATION_COUNT: Key<Long> = Key.create("http.client.run.line.maker.v2.modification")
internal val MARKER_UPDATER: Key<MarkerUpdater> = Key.create<MarkerUpdater>("http.client.run.line.maker.v2.updates")

internal val MARKERS_CACHE: Key<TemporaryInvalidMarkersCache> = Key.create<TemporaryInvalidMarkersCache>("http.client.run.line.maker.v2.cache")

internal val CURRENT_MARKER_INFOS: Key<Set<CurrentMarkerInfo>> = Key.create<Set<CurrentMarkerInfo>>("http.client.run.line.maker.v2.current.markers")
internal val ENABLING_STATE: Key<HttpRequestRunLineMarkerV2EnablingListener.EnablingState> = Key.create<HttpRequestRunLineMarkerV2EnablingListener.EnablingState>("http.client.run.line.marker.v2.enabling.state")

private fun isRemoteUser(): Boolean {
  // True when the application has any remote client session, in which case V2 markers are never
  // preferred.
  return ClientSessionsManager.getAppSessions(ClientKind.REMOTE).isNotEmpty()
}

fun isV2RunLineMarkerPreferable(): Boolean {
  if (isRemoteUser()) return false

  // V2 needs the V2 toolbar to be enabled, plus either the forced V2 setting or debugging being
  // enabled.
  return HttpClientNotificationPanelProvider.isToolbarV2Enabled()
         && (HttpRequestRunLineMarkerV2EnablingListener.isV2RunLineMarkerForced() || HttpRequestDebuggerUtils.isDebugEnabled())
}

internal fun clearDataHolder(userDataHolder: UserDataHolder) {
  LAST_MODIFICATION_COUNT.set(userDataHolder, null)
  MARKER_UPDATER.set(userDataHolder, null)
  MARKERS_CACHE.set(userDataHolder, null)
  CURRENT_MARKER_INFOS.set(userDataHolder, null)
  ENABLING_STATE.set(userDataHolder, null)
}

/**
 * Falls back from the method to the target's scheme and then to the first child of the host, so a
 * request with no method and no scheme anchors on its host. The result is null when none of these
 * exists.
 */
internal fun anchorElement(request: HttpRequest): PsiElement? = request.method?.let { it }
                                                                ?: request.requestTarget?.scheme?.let { it }
                                                                ?: request.requestTarget?.host?.firstChild

internal fun <T> UserDataHolder.userData(key: Key<T>): KeyDelegate<T> = KeyDelegate(this, key)

internal fun wrapAction(anchor: PsiElement, action: AnAction): AnAction {
  return object : LineMarkerActionWrapper(anchor, action) {
    /**
     * Dumb-mode availability follows the wrapped action.
     */
    override fun isDumbAware(): Boolean = action.isDumbAware

    override fun update(e: AnActionEvent) {
      super.update(e)
      // This is set after the default update so the presentation lets the group be performed as an
      // action itself.
      e.presentation.isPerformGroup = true
    }
  }
}

internal fun removeMarkerFromEditor(
  editor: Editor,
  markerInfo: CurrentMarkerInfo,
  dispose: Boolean
) {
  // The first component of the info is not needed; only its highlighter and gutter marker are
  // removed.
  val (_, infoHighlighter, infoMarker) = markerInfo
  editor.markupModel.removeHighlighter(infoHighlighter)
  infoMarker.setLocation(-100, -100)
  (editor as EditorEx).gutterComponentEx.remove(infoMarker)
  // With dispose false, the marker is detached from the gutter but not disposed.
  if (dispose) Disposer.dispose(infoMarker)
}
