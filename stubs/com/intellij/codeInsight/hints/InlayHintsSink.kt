// Stand-in for the host platform's InlayHintsSink: takes the inlays a collector finds.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation

interface InlayHintsSink {
  fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean)
}
