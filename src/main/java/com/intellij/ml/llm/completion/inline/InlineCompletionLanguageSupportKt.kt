/*
 * Asks each enabled language provider in turn for a completion process and returns the first one
 * created, or null when none applies, running the providers on the default dispatcher.
 */
@file:JvmName("InlineCompletionLanguageSupportKt")

package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal val logger = Logger.getInstance(InlineCodeCompletionProcess::class.java)

/**
 * Run [InlineCompletionLanguageSupport.tryCreateCompletionProcess] for all completion providers in the current context, until one succeeds.
 */
suspend fun collectInlineCompletionProviders(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? {
  val languageProviders = InlineCompletionLanguageSupport.getEnabledExtensions(context.language)
  // With no enabled providers, for example all experimental while the registry flag is off, the
  // dispatcher switch is skipped.
  if (languageProviders.isEmpty()) return null
  return withContext(Dispatchers.Default) {
    for (completionProvider in languageProviders) {
      // A provider that throws is logged and treated like one returning null, so later providers
      // still get their turn.
      val process = runCatching { completionProvider.tryCreateCompletionProcess(context) }.getOrLogException(logger)
      if (process != null) {
        return@withContext process
      }
    }
    null
  }
}
