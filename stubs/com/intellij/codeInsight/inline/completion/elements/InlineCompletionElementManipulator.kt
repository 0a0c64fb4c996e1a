// Stand-in for the host platform's InlineCompletionElementManipulator: shortens a shown element when the user types its first character.
package com.intellij.codeInsight.inline.completion.elements

import com.intellij.openapi.extensions.ExtensionPointName

interface InlineCompletionElementManipulator {
  fun isApplicable(element: InlineCompletionElement): Boolean

  fun truncateFirstSymbol(element: InlineCompletionElement): InlineCompletionElement?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<InlineCompletionElementManipulator> = ExtensionPointName.create("com.intellij.inline.completion.element.manipulator")
  }
}
