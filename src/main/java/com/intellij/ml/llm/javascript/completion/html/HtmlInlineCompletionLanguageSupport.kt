/*
 * Picks the completion process for a caret in an HTML-language file, inside a read action. The
 * decision depends on the parent of the PSI element at the caret offset. CSS blocks, ruleset lists
 * and stylesheets get the CSS process, tag text gets the HTML process, and embedded JavaScript
 * gets the JS process. Any other parent yields no completion.
 */
package com.intellij.ml.llm.javascript.completion.html

import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.javascript.completion.css.CssInlineCodeCompletionProcess
import com.intellij.ml.llm.javascript.completion.js.JSEmbeddedCodeCompletionProcess
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.css.CssBlock
import com.intellij.psi.css.CssElement
import com.intellij.psi.css.CssRulesetList
import com.intellij.psi.css.CssStylesheet
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlText
import com.intellij.refactoring.suggested.endOffset

internal class HtmlInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {

  override fun isExperimental(): Boolean = false

  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? =
    readAction {
      val file = context.editor.virtualFile?.findPsiFile(context.project)
      // A missing file or a non-HTML language returns null.
      if (file?.language !is HTMLLanguage) return@readAction null
      val initialElement = PsiUtilCore.getElementAtOffset(file, context.offset)
      when (val element = initialElement.parent) {
        is CssBlock, is CssRulesetList, is CssStylesheet -> {
          // no completion before the opening brace of a CSS block
          if (element is CssBlock && element.lBrace != null && context.offset < element.lBrace!!.endOffset) return@readAction null
          CssInlineCodeCompletionProcess(element as CssElement, context)
        }
        is XmlText -> {
          // The HTML process works with the tag around the text; text without a parent tag yields
          // null.
          element.parentTag ?.let{HtmlInlineCodeCompletionProcess(it, context)}
        }
        is JSEmbeddedContent -> JSEmbeddedCodeCompletionProcess(element, context)
        else -> null
      }
    }
}
