package com.intellij.ml.llm.python.context

/**
 * Upper bound on the length of Python text sent as context.
 */
internal const val PYTHON_MAX_TEXT_LENGTH_TO_SEND = 4000
