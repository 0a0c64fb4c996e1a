/*
 * Shows an information hint with the given message above a visual position in the panel's HTTP
 * client editor.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.editor.VisualPosition
import com.intellij.ui.LightweightHint

internal class HttpClientEndpointsSidePanelShowHintAtOffsetClosure(
  private val message: String,
  private val panel: HttpClientEndpointsSidePanel,
  private val position: VisualPosition,
) : () -> Unit {
  override fun invoke() {
    val hint = LightweightHint(HintUtil.createInformationLabel(message))
    // Computes the point so the hint sits above the given visual position rather than at the
    // caret.
    val p = HintManagerImpl.getHintPosition(hint, panel.myHttpClientEditor.editor, position, HintManager.ABOVE)
    // The cast reaches showEditorHint, which accepts the computed point, and ABOVE is passed again
    // so the placement matches.
    HintManager.getInstance().let {
      (it as HintManagerImpl).showEditorHint(
        hint, panel.myHttpClientEditor.editor, p,
        42, 0, false, HintManager.ABOVE)
    }
  }
}
