/*
 * Takes the given text, reparses it wrapped in a JSX fragment at the given offset inside a read
 * action, and gathers three things into a ReadActionResult: attribute renames from the processor,
 * the JSX literal expressions in the parent element's range, and single HTML tags written without
 * an empty tag end. A single undo-transparent write action then applies the renames, turns the
 * final ">" of each collected tag into "/>", commits the document and reformats the region. The
 * read phase must run before the write phase because the write phase only consumes what the read
 * phase returned.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.ecmascript6.editor.JSCopyPasteProcessorBase
import com.intellij.lang.ecmascript6.psi.impl.findAllExpressionsInRange
import com.intellij.lang.javascript.frameworks.jsx.JSXCopyPasteTagProcessor.ReadActionResult
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlChildRole
import com.intellij.psi.xml.XmlTag
import com.intellij.util.DocumentUtil
import com.intellij.xml.util.CollapseTagIntention
import com.intellij.xml.util.HtmlUtil
import com.intellij.xml.util.XmlTagUtil
import kotlinx.coroutines.CoroutineScope

internal class JSXCopyPasteTagProcessorProcessAsyncClosure(
  private val project: Project,
  private val file: PsiFile,
  private val offset: Int,
  private val text: String,
  private val processor: JSXCopyPasteTagProcessor,
  private val parentPointer: SmartPsiElementPointer<PsiElement>,
  private val editor: Editor,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // On a disposed project, an unparseable fragment or a parse with errors, an empty
    // ReadActionResult is returned, which the write phase treats as nothing to do.
    val readActionResult: ReadActionResult = readAction {
      if (project.isDisposed) {
        return@readAction ReadActionResult()
      }

      val currentContextElement = JSCopyPasteProcessorBase.getContextElementOrFile(file, offset)
      // The "<>" and "</>" fragment lets several sibling tags or bare text parse as one JSX
      // literal, resolved in the context found at the offset.
      val expr = JSChangeUtil.createStatementFromTextWithContext("<>${text}</>", currentContextElement)?.psi?.firstChild
                   as? JSXmlLiteralExpression ?: return@readAction ReadActionResult()
      // Any error element anywhere in the parsed copy cancels every rename and tag fix.
      if (PsiTreeUtil.findChildOfType(expr, PsiErrorElement::class.java) != null) return@readAction ReadActionResult()
      val attributesToReplace = processor.collectAttributes(expr as XmlTag)
      val currentParentElement = parentPointer.element
      // The smart pointer can lose its element after edits, so an empty list is used then.
      val exprsToReplace = if (currentParentElement != null) {
        val parentElementRange = currentParentElement.textRange
        parentElementRange?.let {
          file.findAllExpressionsInRange(parentElementRange).filterIsInstance<JSXXmlLiteralExpressionImpl>()
        } ?: listOf()
      } else {
        listOf()
      }

      // The pointer is read again instead of reusing currentParentElement, with the same
      // empty-list fallback.
      val parentElement = parentPointer.element
      val selfClosedTags = if (parentElement != null) {
        val parentElementRange = parentElement.textRange
        parentElementRange?.let {
          with(processor) {
            // single (void) HTML tags that are written without the empty tag end
            file.findAllXmlTagsInRange(parentElementRange).filter { tag ->
              HtmlUtil.isSingleHtmlTag(tag, true)
              && !CollapseTagIntention.isAvailable(tag)
              && XmlChildRole.EMPTY_TAG_END_FINDER.findChild(tag.node) == null
            }
          }
        } ?: listOf()
      } else {
        listOf()
      }
      ReadActionResult(attributesToReplace, exprsToReplace, selfClosedTags)
    }

    // Renames run before the tag rewrites, which only change text at ranges taken during the read
    // phase.
    DocumentUtil.writeInRunUndoTransparentAction {
      readActionResult.expressions.forEach { expr ->
        expr.attributes.forEach { attribute ->
          readActionResult.attributesToReplace.find { it.oldName == attribute.name && it.tagName == attribute.parent.name }?.let {
            attribute.setName(it.newName)
          }
        }
      }
      // every earlier replacement makes the document one character longer
      readActionResult.selfClosingTags.forEachIndexed { index, tag ->
        XmlTagUtil.getStartTagRange(tag)?.let {
          // Each replacement swaps one character for two, so the offset is shifted by index; for
          // example, a third tag (index 2) whose start tag ends at 40 has 41..42 replaced. This
          // assumes the tags come in document order.
          editor.document.replaceString(
            it.endOffset - 1 + index,
            it.endOffset + index,
            "/>"
          )
        }

      }
      val currentElement = parentPointer.element
      if (currentElement != null) {
        val parentElementRange = currentElement.textRange
        parentElementRange?.let {
          // The commit lets the reformat see the renamed attributes and inserted slashes; the end
          // of the range is widened by the text length.
          PsiDocumentManager.getInstance(project).commitDocument(editor.document)
          CodeStyleManager.getInstance(project).reformatText(file,
                                                            parentElementRange.startOffset,
                                                            parentElementRange.endOffset + text.length)
        }
      }
    }
  }
}
