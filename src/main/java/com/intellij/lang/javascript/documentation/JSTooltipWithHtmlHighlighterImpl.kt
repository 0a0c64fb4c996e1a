package com.intellij.lang.javascript.documentation

import java.util.regex.Pattern

/**
 * Matches digits alone, with optional surrounding whitespace, e.g. " 42 ".
 */
internal val SKIP_HTML_HIGHLIGHT_PATTERN: Pattern = Pattern.compile("^\\s*\\d+\\s*$")
