package com.intellij.ml.llm.intentions.conversion

class ResponseProcessor {

    private val horizontalWhitespace = setOf(' ', '\t')
    private val whitespace = setOf(' ', '\t', '\n')

    /**
     * Extracts the first code snippet enclosed in ``` code markers from the LLM response.
     * Text on the line of the opening marker (e.g. a language name) is skipped, the snippet starts on the next line
     * and ends before the line holding the closing marker.
     * If no complete code block is found, an empty string is returned.
     * @param response LLM response.
     * @return Code snippet from response.
     */
    fun extractCodeFromResponse(response: String): String {
        var startCodeBlock = response.indexOf("```")
        if (startCodeBlock == -1) return ""
        startCodeBlock += "```".length
        var i = startCodeBlock

        // Each pass reads one candidate opening marker line: optional indent, a word such as a
        // language name, then whitespace. A marker whose line is followed directly by another ```
        // is treated as empty and the search restarts after the second one.
        OpenCodeBlockMarkerSearch@ while (i < response.length) {
            while (horizontalWhitespace.contains(response[i])) {
                if (++i == response.length) return ""
            }
            // The word stops at a backtick too, so "```kotlin```" does not count as a language
            // name swallowing the next marker.
            while (!whitespace.contains(response[i]) && response[i] != '`') {
                if (++i == response.length) return ""
            }
            var newLinePresent = false
            while (whitespace.contains(response[i])) {
                if (response[i] == '\n') {
                    newLinePresent = true
                }
                if (++i == response.length) return ""
            }
            if (i + 2 < response.length && response[i] == '`' && response[i + 1] == '`' && response[i + 2] == '`') {
                i += "```".length
                if (i == response.length) return ""
                continue@OpenCodeBlockMarkerSearch
            }
            // The code starts only if the marker line ended with a newline; text on the same line
            // after the word means this was inline code, so the next ``` is searched.
            if (newLinePresent) {
                startCodeBlock = i
                break@OpenCodeBlockMarkerSearch
            }
            // Skips to the next marker; with "``` a b", the text "b" is never read as code.
            i = response.indexOf("```", i)
            if (i == -1) return ""
            i += "```".length
        }

        // The closing marker must start a line, possibly after indentation or blank lines.
        // Backticks inside a code line do not end the snippet.
        CloseCodeBlockMarkerSearch@ while (i < response.length) {
            if (response[i] == '\n') {
                val potentialEndCodeBlock = i
                while (whitespace.contains(response[i])) {
                    if (++i == response.length) return ""
                }
                if (i + 2 < response.length && response[i] == '`' && response[i + 1] == '`' && response[i + 2] == '`') {
                    // The snippet ends at the newline before the closing marker, so trailing blank
                    // lines and the marker's indent are excluded.
                    return response.substring(startCodeBlock, potentialEndCodeBlock)
                }
            }
            if (++i == response.length) return ""
        }

        return ""
    }


}
