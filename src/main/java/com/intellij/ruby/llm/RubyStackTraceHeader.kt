package com.intellij.ruby.llm

import java.util.regex.Pattern

/**
 * The first line of an uncaught Ruby error as the interpreter prints it, e.g.
 * "app.rb:3:in `divide': divided by 0 (ZeroDivisionError)"; the indented "from ..." frame lines
 * below it don't match.
 */
internal val HEADER_PATTERN: Pattern = Pattern.compile("^\\S[^:]*:\\d+:in [`'][^']+': .+")
