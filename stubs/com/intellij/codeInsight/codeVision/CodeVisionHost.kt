// Stand-in for the host platform's CodeVisionHost: keeps the lenses of the open editors and recomputes them on request.
package com.intellij.codeInsight.codeVision

import com.intellij.openapi.editor.Editor

class CodeVisionHost {
  /** Asks to recompute the lenses of [providerIds] in [editor] (all editors when it is null). */
  open class LensInvalidateSignal(val editor: Editor?, val providerIds: Collection<String> = emptyList())

  /** The stand-in draws no lenses, so there is nothing to recompute. */
  fun invalidateProvider(signal: LensInvalidateSignal) {
  }
}
