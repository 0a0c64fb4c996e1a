/*
 * Splits console text into ANSI-styled runs and URL hyperlinks, and passes each piece to
 * caller-supplied print callbacks. parseAndPrint first decodes the ANSI escapes into a queue of
 * positioned fragments and joins their text. It then runs the URL filter over that escape-free
 * text. For each URL or non-URL span, it drains from the queue the fragments that cover the span,
 * splitting one at the boundary when needed. The queue is shared by both passes, so the spans must
 * be consumed in order from offset zero.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import java.util.ArrayDeque
import java.util.Deque

object UrlsAndAnsiParser {
  fun parseAndPrint(text: String,
                    contentType: ConsoleViewContentType,
                    printText: (text: String, type: ConsoleViewContentType, simpleText: SimpleColoredText?) -> Unit,
                    printUrl: (text: String, hyperlinkInfo: HyperlinkInfo, simpleText: SimpleColoredText?) -> Unit) {
    val ansiFragmentsQueue = parseAnsiFragments(text, contentType)
    val textWithoutAnsiEscapes = ansiFragmentsQueue.joinToString("") { it.text }
    for (urlFragment in parseMaybeUrlFragments(textWithoutAnsiEscapes)) {
      // Spans arrive in order through the same joined text, so each call resumes where the
      // previous one left the queue; toList drains it now rather than lazily.
      val ansiFragsInThisUrlFrag = pollFragmentsUntil(ansiFragmentsQueue, urlFragment.untilPos).toList()

      when (urlFragment) {
        is NoUrlFragment -> {
          for (ansiFragment in ansiFragsInThisUrlFrag) {
            printText(
              ansiFragment.text, contentType,
              toSimpleColoredText(listOf(ansiFragment), contentType)
            )
          }
        }
        is HasUrlFragment -> {
          // The link text is cut from the escape-free text, so it contains no escape codes, while
          // its styling comes from the fragments under it.
          printUrl(
            textWithoutAnsiEscapes.substring(urlFragment.url.highlightStartOffset, urlFragment.url.highlightEndOffset),
            urlFragment.url.hyperlinkInfo!!,
            toSimpleColoredText(ansiFragsInThisUrlFrag, contentType)
          )
        }
      }
    }
  }

  /**
   * A single filter instance is reused by every call.
   */
  internal val urlFilter = UrlFilter()

  private fun parseAnsiFragments(text: String, contentType: ConsoleViewContentType): Deque<AnsiFragment> {
    val ansiFragments = ArrayDeque<AnsiFragment>()
    AnsiEscapeDecoder().escapeText(text, ProcessOutputTypes.STDOUT) { textChunk, attributes ->
      val fragmentContentType = ConsoleViewContentType.getConsoleViewType(attributes)
      val resultFragmentContentType =
        if (contentType != ConsoleViewContentType.NORMAL_OUTPUT && fragmentContentType == ConsoleViewContentType.NORMAL_OUTPUT) {
          contentType
        }
        else {
          fragmentContentType
        }

      // Each fragment starts at the untilPos of the fragment before it, or at 0 for the first, so
      // offsets run continuously through the joined text.
      val pos = ansiFragments.lastOrNull()?.untilPos ?: 0
      ansiFragments.add(AnsiFragment(pos, textChunk, resultFragmentContentType))
    }
    return ansiFragments
  }

  private fun parseMaybeUrlFragments(text: String): Sequence<MaybeUrlFragment> = sequence {
    var pos = 0

    // `applyFilter` may return null
    for (resItem in urlFilter.applyFilter(text, text.length)?.resultItems ?: emptyList()) {
      if (resItem.highlightStartOffset > pos) {
        yield(NoUrlFragment(pos, text.substring(pos, resItem.highlightStartOffset)))
      }

      yield(HasUrlFragment(resItem))

      // Text after the last URL is emitted after the loop.
      pos = resItem.highlightEndOffset
    }

    if (pos < text.length) {
      yield(NoUrlFragment(pos, text.substring(pos)))
    }
  }

  private fun pollFragmentsUntil(ansiFragmentsQueue: Deque<AnsiFragment>, untilPos: Int): Sequence<AnsiFragment> = sequence {
    while (ansiFragmentsQueue.isNotEmpty()) {
      var fragment = ansiFragmentsQueue.pollFirst()

      if (fragment.untilPos > untilPos) {
        // the fragment crosses untilPos: emit the leading part, keep the rest queued
        val (currFragment, nextFragment) = fragment.split(untilPos)
        ansiFragmentsQueue.addFirst(nextFragment)
        fragment = currFragment
        yield(fragment)
        break
      }
      else {
        yield(fragment)

        // Stopping exactly at the boundary leaves the next span's fragments queued.
        if (fragment.untilPos == untilPos) {
          break
        }
      }
    }
  }

  private fun toSimpleColoredText(fragments: List<AnsiFragment>, baseContentType: ConsoleViewContentType): SimpleColoredText? {
    // Null means a single fragment in the base style, so the caller can print it without extra
    // colouring.
    if (fragments.size == 1 && fragments[0].contentType.attributes == baseContentType.attributes) {
      return null
    }

    val simpleColoredText = SimpleColoredText()
    fragments.forEach { fragment -> simpleColoredText.append(fragment.text, getSimpleTextAttrs(fragment, baseContentType)) }
    return simpleColoredText
  }

  private fun getSimpleTextAttrs(fragment: AnsiFragment, baseContentType: ConsoleViewContentType): SimpleTextAttributes {
    val attrs = fragment.contentType.attributes
    // Attributes equal to the base style map to regular attributes, so only styles that differ get
    // explicit colours.
    return if (attrs == baseContentType.attributes) {
      SimpleTextAttributes.REGULAR_ATTRIBUTES
    }
    else {
      SimpleTextAttributes.fromTextAttributes(attrs)
    }
  }
}
