// Stand-in for the host platform's InlineCompletionProviderID: the name of an inline completion provider.
package com.intellij.codeInsight.inline.completion

data class InlineCompletionProviderID(val id: String)
