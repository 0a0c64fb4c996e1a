package com.intellij.lang.typescript.compiler.languageService

// Strips the quotes of plain text that wrap an adjacent code fragment and drops a trailing "." that follows code
internal class DiagnosticMessageParserRemoveQuotesAndLastDotClosure(
    private val fragments: List<Fragment>
) : suspend (SequenceScope<Fragment>) -> Unit {

    private val removeQuotesAndLastDot: suspend SequenceScope<Fragment>.() -> Unit = {
        for (i in fragments.indices) {
            if (fragments[i] !is Fragment.PlainText) {
                yield(fragments[i])
                continue
            }

            // Only a quote directly after a Code fragment whose preceding fragment ends in a quote
            // is dropped, so stray quotes elsewhere stay.
            val removeFirst = fragments[i].text.first() in DiagnosticTemplateParser.quotes &&
                            i >= 2 &&
                            fragments[i - 1] is Fragment.Code &&
                            fragments[i - 2].text.last() in DiagnosticTemplateParser.quotes
            // A text of one char already losing its first quote keeps its last char, so
            // the substring below never gets an end before its start.
            val removeLast = (fragments[i].text.length >= 2 || !removeFirst) &&
                                      fragments[i].text.last() in DiagnosticTemplateParser.quotes &&
                                      i <= fragments.lastIndex - 2 &&
                                      fragments[i + 1] is Fragment.Code &&
                                      fragments[i + 2].text.first() in DiagnosticTemplateParser.quotes
            val newText = fragments[i].text.substring(if (removeFirst) 1 else 0, if (removeLast) fragments[i].text.lastIndex else fragments[i].text.length)
            // A lone "." ending the message right after code is dropped instead of yielded.
            if (i == fragments.lastIndex && newText == "." && i > 0 && fragments[i - 1] is Fragment.Code) break
            yield(Fragment.PlainText(newText))
        }
    }

    /**
     * Delegates to the stored lambda so an instance can be passed to sequence().
     */
    override suspend fun invoke(scope: SequenceScope<Fragment>) = removeQuotesAndLastDot(scope)
}
