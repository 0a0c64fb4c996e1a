package com.intellij.ml.llm.completion.inline

import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread

import org.jetbrains.annotations.TestOnly

/**
 * Extension point to provide idea features and context for individual languages.
 * Implement this interface and add the `com.intellij.inlineCompletionLanguageSupport` EP to support a new language.
 */
interface InlineCompletionLanguageSupport {
  /**
   * Returns true if the completion is poorly evaluated, or the product is under development so far.
   * In such case, inline completion for this language is disabled unless the
   * `llm.is.inline.completion.experimental.languages.enabled` registry value is set.
   */
  fun isExperimental(): Boolean = true

  /**
   * Creates [InlineCodeCompletionProcess] if the given context file is relevant.
   * That method should analyze the file and the cursor position
   * to determine if the provider can affect the completion.
   * If it can return [InlineCodeCompletionProcess] otherwise return `null`.
   *
   * Also, it should perform [InlineCodeCompletionContext]-specific setup before it's returned.
   */
  @RequiresBackgroundThread
  suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess?

  companion object {
    // Implementations are looked up per language under this extension point name.
    private val extensionPoint: LanguageExtension<InlineCompletionLanguageSupport> =
      LanguageExtension("com.intellij.inlineCompletionLanguageSupport")

    @TestOnly
    fun getAllExtensions(language: Language): List<InlineCompletionLanguageSupport> {
      return extensionPoint.allForLanguage(language)
    }

    fun getEnabledExtensions(language: Language): List<InlineCompletionLanguageSupport> {
      val completions = extensionPoint.allForLanguage(language)
      // With the registry flag set, experimental providers are kept; otherwise only those
      // overriding isExperimental() to false survive, since the default is true.
      return if (Registry.`is`("llm.is.inline.completion.experimental.languages.enabled")) {
        completions
      } else {
        completions.filterNot { it.isExperimental() }
      }
    }
  }
}
