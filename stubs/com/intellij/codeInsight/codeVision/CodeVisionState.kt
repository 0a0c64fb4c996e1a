// Stand-in for the host platform's CodeVisionState: the lenses a provider computed for an editor, or not yet.
package com.intellij.codeInsight.codeVision

import com.intellij.openapi.util.TextRange

sealed class CodeVisionState {
  object NotReady : CodeVisionState()

  class Ready(val result: List<Pair<TextRange, CodeVisionEntry>>) : CodeVisionState()
}
