package com.intellij.ml.llm.jupyter

private val CONSOLE_PREFIX = "   ...: "

/**
 * Matches numbered IPython input prompts such as "In [3]: ", one or more digits.
 */
internal val IN_PREFIX = Regex("In \\[\\d+]: ")
