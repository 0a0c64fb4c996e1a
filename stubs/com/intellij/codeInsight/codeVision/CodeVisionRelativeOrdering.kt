// Stand-in for the host platform's CodeVisionRelativeOrdering: a provider's place among the other lenses.
package com.intellij.codeInsight.codeVision

sealed class CodeVisionRelativeOrdering {
  object CodeVisionRelativeOrderingFirst : CodeVisionRelativeOrdering()

  object CodeVisionRelativeOrderingLast : CodeVisionRelativeOrdering()

  class CodeVisionRelativeOrderingBefore(val id: String) : CodeVisionRelativeOrdering()

  class CodeVisionRelativeOrderingAfter(val id: String) : CodeVisionRelativeOrdering()
}
