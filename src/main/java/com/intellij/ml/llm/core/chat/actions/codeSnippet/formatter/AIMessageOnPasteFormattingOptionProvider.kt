package com.intellij.ml.llm.core.chat.actions.codeSnippet.formatter

import com.intellij.lang.LanguageExtension
import com.intellij.psi.PsiElement

interface AIMessageOnPasteFormattingOptionProvider {
  /**
   * Provides a special indent option to use when pasting code copied from an AI message into the editor.
   */
  fun getIndentOption(): Int

  /**
   * Lookup is keyed by PSI language, so only languages with a registered provider get a custom
   * indent.
   */
  companion object{ 
    /**
     * Implementations register under this extension point name; renaming it disconnects every
     * provider.
     */
    private val languageExtension = LanguageExtension<AIMessageOnPasteFormattingOptionProvider>(
      "com.intellij.ml.llm.pasteFormattingOptionProvider",
    )

    /**
     * Returns the indent option for the language of [element], or `null` if no options should be provided.
     */
    fun getIndentOption(element: PsiElement?): Int? =
      if (element == null) null
      else languageExtension.forLanguage(element.language)?.getIndentOption()
  }
  
 
}
