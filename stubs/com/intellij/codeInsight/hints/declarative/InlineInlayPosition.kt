// Stand-in for the host platform's InlineInlayPosition: a hint inside a line, at an offset, bound to the text before or after it.
package com.intellij.codeInsight.hints.declarative

data class InlineInlayPosition(val offset: Int, val relatedToPrevious: Boolean) : InlayPosition
