package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.Filter
import com.intellij.execution.ui.ConsoleViewContentType

/**
 * A run of text in one ANSI style, starting at [pos] of the escape-free text.
 */
internal data class AnsiFragment(val pos: Int, val text: String, val contentType: ConsoleViewContentType) {
  val untilPos: Int
    get() = pos + text.length

  fun split(splitPos: Int): Pair<AnsiFragment, AnsiFragment> {
    val splitIndex = splitPos - pos
    return Pair(AnsiFragment(pos, text.substring(0, splitIndex), contentType),
                AnsiFragment(splitPos, text.substring(splitIndex), contentType))
  }
}

/**
 * A part of the escape-free text that is either plain text or one URL; [untilPos] is where it ends.
 */
internal sealed class MaybeUrlFragment {
  abstract val untilPos: Int
}

internal class NoUrlFragment(val pos: Int, val text: String) : MaybeUrlFragment() {
  override val untilPos: Int
    get() = pos + text.length
}

internal class HasUrlFragment(val url: Filter.ResultItem) : MaybeUrlFragment() {
  override val untilPos: Int
    get() = url.highlightEndOffset
}
