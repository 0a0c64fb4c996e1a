// Stand-in for the host platform's declarative InlayHintsProvider: the extension (codeInsight.declarativeInlayProvider, per language) that gives a collector for a file open in an editor.
package com.intellij.codeInsight.hints.declarative

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface InlayHintsProvider {
  fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector?

  companion object {
    /** The id of the provider whose hint an inlay action runs from. */
    @JvmField
    val PROVIDER_ID: DataKey<String> = DataKey.create("declarative.hints.provider.id")

    /** The payloads of the hint an inlay action runs from, by payload name. */
    @JvmField
    val INLAY_PAYLOADS: DataKey<Map<String, InlayActionPayload>> = DataKey.create("declarative.hints.inlay.payloads")
  }
}
