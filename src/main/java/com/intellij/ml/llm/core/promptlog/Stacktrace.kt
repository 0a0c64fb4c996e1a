package com.intellij.ml.llm.core.promptlog

/**
 * A stack trace put into a prompt; the prompt log shows it as a code block.
 */
data class Stacktrace(val text: String)
