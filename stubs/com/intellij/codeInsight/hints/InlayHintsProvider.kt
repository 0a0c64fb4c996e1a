// Stand-in for the host platform's InlayHintsProvider: the extension (codeInsight.inlayProvider, per language) that gives a collector for a file open in an editor.
package com.intellij.codeInsight.hints

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface InlayHintsProvider<T : Any> {
  val name: String

  val key: SettingsKey<T>

  val previewText: String?

  val description: String?
    get() = null

  fun createSettings(): T

  fun createConfigurable(settings: T): ImmediateConfigurable

  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
}
