package com.intellij.ml.llm.javascript.completion.html

/**
 * Marker text; shown code never reads it.
 */
private const val HTML_PLACEHOLDER = "<INSERT_CODE_HERE>"
