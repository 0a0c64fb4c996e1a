/*
 * Turns a diagnostic message that may hold several newline-separated items into a list of
 * DiagnosticMessageItem, each with its own indent, and renders such a list as HTML. parse first
 * parses the whole message. If a single trailing NotParsed fragment starting with a newline
 * follows a fully parsed head, that tail is split into lines and each line is parsed on its own.
 * Any other unparsed result falls back to a plain split by newline. messageItemsToHtml then
 * renders the items in order, one div each.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

object DiagnosticMessageWithConcatenatedItemsParser {
    private const val INDENT_PX_PER_SPACE: Int = 4
    const val ITEM_MARGIN_TOP_PX: Int = 4

    fun messageItemsToHtml(items: List<DiagnosticMessageItem>, prefix: String, project: Project): String = buildString {
        for ((index, item) in items.withIndex()) {
            val topMarginPx = if (index == 0) 0 else ITEM_MARGIN_TOP_PX
            // The indent counts leading whitespace characters, so an indent of 2 gives an 8px left
            // margin; only the first div has no top margin.
            append("""<div style="margin-top: ${topMarginPx}px; margin-left: ${item.indent * INDENT_PX_PER_SPACE}px">""")
            if (index == 0) {
                // The prefix sits inside the first div only, so it shares that item's indent.
                append(prefix)
            }
            append(DiagnosticMessageParser.fragmentsToHtml(item.fragments, project))
            append("</div>")
        }
    }

    fun parse(
        messageWithConcatenatedItems: String,
        code: Int,
        project: Project,
        languageServiceInfo: LanguageServiceInfo?
    ): List<DiagnosticMessageItem> {
        // With parsing disabled, every line becomes one NotParsed item, keeping its leading
        // whitespace count as the indent.
        if (!DiagnosticMessageParser.isEnabled()) {
            return splitByNewlineWithoutParsing(messageWithConcatenatedItems)
        }
        val fragments = DiagnosticMessageParser.parse(messageWithConcatenatedItems, code, project, languageServiceInfo)
        if (fragments.size > 1 && fragments.any { it is Fragment.NotParsed}) {
            val firstItemFragments = fragments.dropLast(1)
            val lastFragment = fragments.last()
            // Only the shape "parsed head, then an unparsed tail starting with a newline" is split
            // into items; a NotParsed fragment anywhere else triggers the fallback.
            return if (lastFragment is Fragment.NotParsed && firstItemFragments.none { it is Fragment.NotParsed } && lastFragment.text.startsWith("\n")) {
                (sequenceOf(DiagnosticMessageItem(firstItemFragments, 0)) + parseTailItems(
                    lastFragment.text,
                    project,
                    languageServiceInfo
                )).toList()
            }
            else {
                splitByNewlineWithoutParsing(messageWithConcatenatedItems)
            }
        }
        // Reached when no fragment is NotParsed or there is only one fragment.
        return listOf(DiagnosticMessageItem(fragments, 0))
    }

    private fun splitByNewlineWithoutParsing(multilineMessage: String): List<DiagnosticMessageItem> =
        multilineMessage.split("\n")
            .map {
                val (indent, message) = getIndentAndMessage(it)
                DiagnosticMessageItem(listOf(Fragment.NotParsed(message)), indent)
            }

    private fun parseTailItems(
        multilineTailText: String,
        project: Project,
        languageServiceInfo: LanguageServiceInfo?
    ): Sequence<DiagnosticMessageItem> = sequence {
        for (line in StringUtil.splitByLinesDontTrim(multilineTailText)) {
            // Blank lines, such as the empty line before the tail's leading newline, are skipped.
            if (line.isBlank()) continue
            val (indent, message) = getIndentAndMessage(line)
            val fragments = DiagnosticMessageParser.parse(message, code = -1, project, languageServiceInfo)
            // any unparsed fragment turns the whole line into a single NotParsed item
            val item = if (fragments.any { it is Fragment.NotParsed }) {
                DiagnosticMessageItem(listOf(Fragment.NotParsed(message)), indent)
            } else {
                DiagnosticMessageItem(fragments, indent)
            }
            yield(item)
        }
    }

    internal fun getIndentAndMessage(line: String): Pair<Int, String> {
        val message = line.trimStart().toString()
        // For "  foo" the indent is 2 and the message is "foo".
        val indent = line.length - message.length
        return Pair(indent, message)
    }
}
