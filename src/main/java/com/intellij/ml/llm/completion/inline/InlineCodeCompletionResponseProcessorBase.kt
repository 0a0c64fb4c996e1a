package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.util.registry.Registry

/**
 * Registry flag read on each call, so toggling it applies without a restart.
 */
private fun isFirstLineMode() = Registry.`is`("llm.inline.completion.firstLineMode")
