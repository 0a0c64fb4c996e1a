/*
 * Rewrites HTML-style markup pasted into JSX code while leaving the pasted text itself as it is.
 * preprocessOnPaste only filters the paste, then passes the caret offset, the text and a smart
 * pointer to processAsync. On the EDT, processAsync finds the XML tags overlapping the pasted
 * range. It gathers attribute renames from collectAttributes, JSX literal expressions and empty
 * tags in one smart read action. It then applies them all in one write action and tries to add
 * imports at the paste offset.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor
import com.intellij.lang.ecmascript6.editor.ES6CopyPasteProcessorBase
import com.intellij.lang.ecmascript6.editor.JSCopyPasteProcessorBase
import com.intellij.lang.ecmascript6.psi.impl.getParentOfLine
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.editor.JSEditorOptions
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RawText
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JSXCopyPasteTagProcessor : CopyPastePreProcessor {
  /**
   * Returning null leaves copied text unchanged.
   */
  override fun preprocessOnCopy(file: PsiFile, startOffsets: IntArray, endOffsets: IntArray, text: String): String? = null

  private fun isFileAcceptable(file: PsiFile) = file is JSFile || file is XmlFile

  override fun preprocessOnPaste(project: Project?,
                                 file: PsiFile?,
                                 editor: Editor?,
                                 text: String,
                                 rawText: RawText?): String {
    // Each early return hands back the text untouched, so the paste itself always proceeds and
    // only the later rewrite is skipped.
    if (project == null || file == null || !isFileAcceptable(file) ||
        !JSEditorOptions.getInstance().CONVERT_HTML_TO_JSX ||
        editor == null) return text
    val offset = editor.getCaretModel().offset
    val jsContext = JSCopyPasteProcessorBase.getContextElementOrFile(file, offset)
    if (!DialectDetector.isJSX(jsContext) || ES6CopyPasteProcessorBase.isInvalidImportPasteContext(jsContext)) return text
    if (!isPossibleContentWithTag(text)) return text
    // The smart pointer to the context's parent can still lead to the file after the paste edits
    // the document, which a plain PSI reference could not guarantee.
    val parentPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(jsContext.parent, file)
    processAsync(project, editor, text, file, offset, parentPointer)

    return text
  }

  private fun processAsync(project: Project,
                           editor: Editor,
                           text: String,
                           file: PsiFile,
                           offset: Int,
                           parentPointer: SmartPsiElementPointer<PsiElement>) {
    // The work runs after this method returns, so the pasted text is assumed to occupy offset up
    // to offset plus text.length.
    JSCopyCoroutineScope.get().launch(Dispatchers.EDT) {
      task(EditorSmartKeysConfigurable.Companion.convertHtmlToJsx,
           JavaScriptBundle.message("javascript.copy.paste.converting.html.attributes"),
           true) {
        val xmlTags = findAllXmlTagsInRange(file, TextRange.from(offset, text.length))
        if (xmlTags.isEmpty()) return@task true

        // All PSI reads happen in one smart read action, so the write phase below only consumes
        // this snapshot.
        val allAttributes = smartReadAction(project) {
          ReadActionResult(
            attributesToReplace = xmlTags.flatMap(::collectAttributes),
            expressions = xmlTags.flatMap(::collectJsxLiteralExpressions),
            selfClosingTags = xmlTags.filter(XmlTag::isEmptyXmlTag)
          )
        }
        // A cancel between the read and the write phase drops every change, not just part of them.
        if (progressIndicator.isCanceled()) return@task true
        smartCommitAndWriteAction(project) {
          for (attribute in allAttributes.attributesToReplace.sortedByDescending { it.tagOffset }) {
            // Attributes are kept by name, not PSI, so each is resolved again here against the tag
            // at its recorded offset, last tag first so earlier offsets stay valid. A missing tag,
            // a different tag name or a missing attribute skips the entry.
            val tag = PsiTreeUtil.findElementOfClassAtOffset(file, attribute.tagOffset, XmlTag::class.java, false) ?: continue
            if (tag.name != attribute.tagName) continue
            val attributeToReplace = tag.findAttribute(attribute.oldName) ?: continue
            ProgressManager.checkCanceled()
            // The old value is copied onto the new name before the old attribute is deleted;
            // reversing these would lose the value.
            tag.setAttribute(attribute.newName, attributeToReplace.value)
            attributeToReplace.delete()
          }
          for (expression in allAttributes.expressions) {
            ProgressManager.checkCanceled()
            expression.delete()
          }
          for (tag in allAttributes.selfClosingTags) {
            ProgressManager.checkCanceled()
            setSingleEmptyElement(tag)
          }
          // If the pointer no longer resolves or no JSElement sits at the offset, the block ends
          // without adding imports; the edits above are kept.
          ES6CopyPasteProcessorBase.tryAddImportElements(PsiTreeUtil.findElementOfClassAtOffset(
            parentPointer.element?.containingFile ?: return@smartCommitAndWriteAction, offset, JSElement::
          class.java, false) ?: return@smartCommitAndWriteAction)
        }
      }
    }
  }

  /**
   * Only tags whose text range intersects the given range are kept; strict false lets the parent
   * itself count when it is a tag.
   */
  fun findAllXmlTagsInRange(file: PsiFile, range: TextRange): List<XmlTag> {
    val parent = file.getParentOfLine(range) ?: return emptyList()
    val xmlTags = PsiTreeUtil.findChildrenOfAnyType(parent, false, XmlTag::class.java)
    return xmlTags.filter { range.intersects(it.textRange) }
  }

  /**
   * Only names and the tag offset are stored, so no attribute PSI is held from the read action into the write action.
   */
  class AttributeToReplace(attribute: XmlAttribute, val newName: String) {
    val oldName = attribute.name
    val tagName = attribute.parent.name
    /**
     * Start offset of the owning tag, used later with findElementOfClassAtOffset to locate that
     * tag again.
     */
    val tagOffset = attribute.parent.textRange.startOffset
  }

  /**
   * Defaults give an empty result, which the write phase turns into no edits.
   */
  data class ReadActionResult(
    val attributesToReplace: List<AttributeToReplace> = emptyList(),
    val expressions: List<JSXmlLiteralExpression> = emptyList(),
    val selfClosingTags: List<XmlTag> = emptyList()
  )

  fun collectAttributes(tag: XmlTag): List<AttributeToReplace> {
    /**
     * The traversal also yields the tag passed in, so its own attributes are collected with those
     * of nested tags.
     */
    val nestedTags = SyntaxTraverser.psiTraverser(tag).traverse().filter(XmlTag::class.java)
    // only HTML-like tags (lowercase names), in document order
    val tags = nestedTags.filter { it.name.isNotEmpty() && it.name[0].isLowerCase() }.sortedBy { it.textOffset }.toList()
    if (tags.isEmpty()) return emptyList()
    val result = mutableListOf<AttributeToReplace>()
    tags.forEach { tag ->
      val descriptor = tag.getDescriptor() ?: return@forEach
      // Keys are lowercased so that, for example, tabindex and TABINDEX both find a descriptor
      // named tabIndex.
      val namesFromTag = descriptor.getAttributesDescriptors(tag).associateBy { it.name.lowercase(Locale.ENGLISH) }
      for (attribute in tag.attributes) {
        val realAttrName = attribute.name
        when (val name = namesFromTag[realAttrName.lowercase(Locale.ENGLISH)]) {
          null -> {
            // Attributes unknown to the descriptor are renamed only when getMappedAttribute
            // returns a name.
            getMappedAttribute(realAttrName)?.apply {
              result.add(AttributeToReplace(attribute, this))
            }
          }

          else -> {
            val newName = name.name
            // A rename happens only if the spelling differs and the descriptor name has capitals:
            // pasted tabindex with descriptor tabIndex gives tabIndex, while a descriptor named
            // tabindex never triggers one.
            if (newName != realAttrName && newName != name.name.lowercase(Locale.ENGLISH)) {
              result.add(AttributeToReplace(attribute, name.name))
            }
          }
        }
      }
    }
    return result
  }

  /**
   * Cheap text test before any PSI work: "  <div>x</div> " passes, "<Foo/>" and "text <b>" fail.
   */
  private fun isPossibleContentWithTag(text: String): Boolean {
    val trimmedText = text.trim()
    if (!trimmedText.startsWith("<") || !trimmedText.endsWith(">")) {
      return false
    }
    // Index 1 always exists, because a trimmed string starting with '<' and ending with '>' has at
    // least two characters.
    val firstLetter = trimmedText[1]
    if (firstLetter.isLetter() && firstLetter.isLowerCase()) {
      return true
    }
    return false
  }

  /**
   * Returning false means pasting does not wait for every document to be committed first.
   */
  override fun requiresAllDocumentsToBeCommitted(editor: Editor, project: Project): Boolean {
    return false
  }
}
