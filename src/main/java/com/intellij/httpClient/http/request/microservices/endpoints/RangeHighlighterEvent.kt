package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.openapi.editor.markup.RangeHighlighter

/**
 * A click on a highlighted range, queued until the mouse is released: the highlighter and the
 * substitution it carries.
 */
internal class RangeHighlighterEvent(val rangeHighlighter: RangeHighlighter, val action: SubstituteVariableAction)
