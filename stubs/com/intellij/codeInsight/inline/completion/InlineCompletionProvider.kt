// Stand-in for the host platform's InlineCompletionProvider: a source of inline (gray text) suggestions, registered under com.intellij.inline.completion.provider.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.extensions.ExtensionPointName

interface InlineCompletionProvider {
  val id: InlineCompletionProviderID

  suspend fun getSuggestion(request: InlineCompletionRequest): InlineCompletionSuggestion

  fun isEnabled(event: InlineCompletionEvent): Boolean

  val insertHandler: InlineCompletionInsertHandler
    get() = DefaultInlineCompletionInsertHandler()

  val providerPresentation: InlineCompletionProviderPresentation

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<InlineCompletionProvider> = ExtensionPointName.create("com.intellij.inline.completion.provider")
  }
}
