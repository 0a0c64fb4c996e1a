/*
 * Chooses which inline code completion process, if any, to start at the caret in JavaScript, HTML
 * or CSS code. Inside a read action it finds the PSI leaf at the caret offset and rejects keywords
 * and opening braces. It then picks a block, class, HTML tag, embedded-script or CSS process based
 * on the type of that leaf's parent.
 */
package com.intellij.ml.llm.javascript.completion.js

import com.intellij.lang.javascript.JSKeywordElementType
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.ml.llm.javascript.completion.css.CssInlineCodeCompletionProcess
import com.intellij.ml.llm.javascript.completion.html.HtmlInlineCodeCompletionProcess
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.css.CssBlock
import com.intellij.psi.css.CssElement
import com.intellij.psi.css.CssRulesetList
import com.intellij.psi.css.CssStylesheet
import com.intellij.psi.util.elementType
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlText
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset

class JSInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {

  override fun isExperimental(): Boolean = false

  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? {
    return readAction {
      // Gives no process when the editor has no virtual file or no PSI file can be found for it.
      val file = context.editor.virtualFile?.findPsiFile(context.project) ?: return@readAction null
      val initialElement = PsiUtilCore.getElementAtOffset(file, context.offset)
      // No completion is offered while the caret sits on a keyword token or a left brace.
      if (initialElement.elementType is JSKeywordElementType || initialElement.elementType == JSTokenTypes.LBRACE) return@readAction null
      // The choice depends on the leaf's parent, not the leaf itself. A block statement qualifies
      // only for offsets after its start. Text inside markup is handed to its enclosing tag, and
      // gives null when that tag is missing.
      when (val element = initialElement.parent) {
        is JSBlockStatement -> if (context.offset > element.startOffset) JSBlockCodeCompletionProcess(element, context) else null
        is JSClass -> JSClassCodeCompletionProcess(element, context)
        is XmlText -> element.parentTag?.let { HtmlInlineCodeCompletionProcess(it, context) }
        is XmlTag -> HtmlInlineCodeCompletionProcess(element, context)
        is JSEmbeddedContent -> JSEmbeddedCodeCompletionProcess(element, context)
        is CssBlock, is CssRulesetList, is CssStylesheet -> {
          // Inside a CSS block, a caret before the end of the opening brace gives no process. For
          // a brace at offsets 10 to 11, caret 10 gives null and caret 11 gives a process. Ruleset
          // lists and stylesheets fail the cast, so the test is false and they always get a
          // process.
          if ((element as? CssBlock)?.lBrace?.let { context.offset < it.endOffset } == true) {
            null
          }
          else {
            CssInlineCodeCompletionProcess(element as CssElement, context)
          }
        }

        else -> null
      }
    }
  }


}
