/*
 * Function object that maps a chat context item to its text.
 */
package com.intellij.ml.llm.core.chat.context

internal object UtilsCollectChatContextClosure2 : (ChatContextItem) -> CharSequence {
  override fun invoke(it: ChatContextItem): CharSequence {
    return it.text
  }
}
