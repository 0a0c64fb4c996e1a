// Stand-in for the host platform's FactoryInlayHintsCollector: a collector with a presentation factory for its editor.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.Editor

abstract class FactoryInlayHintsCollector(editor: Editor) : InlayHintsCollector {
  val factory: PresentationFactory = PresentationFactory(editor)
}
