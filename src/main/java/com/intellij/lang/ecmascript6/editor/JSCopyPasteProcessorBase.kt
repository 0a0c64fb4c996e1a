/*
 * Links copying and pasting in JavaScript and HTML-compatible files to a payload that a subclass
 * builds and consumes. On copy, it finds the enclosing PSI element for each non-empty selection
 * and maps the offsets into injected fragments where needed. It then asks the subclass for one
 * payload built from those element and range pairs. On paste, it reads the payload back under the
 * subclass's flavor, commits the documents, and passes it to the subclass with the element at the
 * caret, that element's language and an export scope. Both directions require checkFile to pass.
 */
package com.intellij.lang.ecmascript6.editor

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.lang.Language
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart
import com.intellij.lang.html.HtmlCompatibleFile
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.containers.ContainerUtil

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.Contract

abstract class JSCopyPasteProcessorBase<T : TextBlockTransferableData> : CopyPastePostProcessor<T>() {

  /**
   * The clipboard key under which the payload is stored and looked up; content offered under any
   * other flavor is passed on to the default extraction.
   */
  protected abstract val dataFlavor: DataFlavor

  /**
   * Called at most once per copy, with one pair per non-empty selection; returning null puts
   * nothing on the clipboard.
   */
  protected abstract fun collectTransferableData(rangesWithParents: List<Pair<PsiElement, TextRange>>): T?

  protected abstract fun processTransferableData(values: List<T>, exportScope: PsiElement, pasteContext: PsiElement, pasteContextLanguage: Language)

  protected abstract fun isAcceptablePasteContext(context: PsiElement): Boolean

  protected abstract fun isAcceptableCopyContext(file: PsiFile, contextElements: List<PsiElement>): Boolean

  /**
   * Returning null ends paste processing without touching the pasted text.
   */
  protected abstract fun getExportScope(file: PsiFile, caret: Int): PsiElement?

  final override fun collectTransferableData(file: PsiFile, editor: Editor, startOffsets: IntArray, endOffsets: IntArray): List<T> {
    if (!checkFile(file)) return emptyList()
    // Leaf tokens are replaced by their parent, so the subclass sees a composite node for each
    // caret start rather than a raw token.
    val contextInfo = startOffsets.map { getContextElementOrFile(file, it).let { if (it is LeafElement) it.parent else it } }
    if (!isAcceptableCopyContext(file, contextInfo)) return emptyList()
    try {
      val rangesWithParents = ArrayList<Pair<PsiElement, TextRange>>()
      for (i in startOffsets.indices) {
        // Empty selections yield null here and are skipped, so a copy made only of empty
        // selections produces no payload.
        val parent = findCommonParent(file, startOffsets[i], endOffsets[i]) ?: continue
        val documentWindow = InjectedLanguageUtil.getDocumentWindow(parent)
        // Inside an injected fragment the parent lives in fragment coordinates, so the host
        // offsets are converted to match the parent's own text.
        val textRange =
          if (documentWindow != null) TextRange(
            InjectedLanguageUtil.hostToInjectedUnescaped(documentWindow, startOffsets[i]),
            InjectedLanguageUtil.hostToInjectedUnescaped(documentWindow, endOffsets[i])
          )
          else TextRange(startOffsets[i], endOffsets[i])
        // One selection that touches an import statement or import part cancels the payload for
        // the whole copy, not just that selection.
        if (hasUnsupportedContentInCopyContext(parent, textRange)) return emptyList()
        rangesWithParents.add(Pair(parent, textRange))
      }
      if (rangesWithParents.isNotEmpty()) {
        val data = collectTransferableData(rangesWithParents)
        if (data != null) {
          return listOf(data)
        }
      }
    }
    catch (e: ProcessCanceledException) {
      // Cancellation is rethrown so the platform can abort the copy; any other failure is logged
      // and results in an empty list.
      throw e
    }
    catch (e: Exception) {
      LOGGER.error(e.message, e)
    }
    return ContainerUtil.emptyList()
  }

  final override fun extractTransferableData(content: Transferable): List<T> {
    if (!content.isDataFlavorSupported(dataFlavor)) {
      return ContainerUtil.emptyList()
    }
    try {
      val data = content.getTransferData(dataFlavor)
      // A single payload is wrapped in a list, while a list is returned with an unchecked cast and
      // its elements are not inspected.
      if (data is TextBlockTransferableData) {
        @Suppress("UNCHECKED_CAST")
        return listOf(data) as List<T>
      }
      else if (data is List<*>) {
        @Suppress("UNCHECKED_CAST")
        return data as List<T>
      }
    } catch (ignore: Exception) {
    }
    // Reached when the data is neither shape or reading it threw.
    return super.extractTransferableData(content)
  }

  final override fun processTransferableData(project: Project, editor: Editor, bounds: RangeMarker, caretOffset: Int, indented: Ref<in Boolean>,
                                             values: List<T>) {
    // In dumb mode indexes are unavailable, so nothing is done.
    if (values.isEmpty()
        || DumbService.getInstance(project).isDumb) {
      return
    }

    val document = editor.document

    val documentManager = PsiDocumentManager.getInstance(project)
    val psiFile = documentManager.getPsiFile(document) ?: return
    val file: PsiFile = psiFile
    // The pasted text must be reflected in the PSI before the element at the caret is looked up.
    documentManager.commitDocument(document)
    val pasteContext = getContextElementOrFile(file, caretOffset)
    if (!checkFile(file)) return
    if (!isAcceptablePasteContext(pasteContext)) return
    val pasteContextLanguage = DialectDetector.languageOfElement(pasteContext)

    // Commits every document, not just this one, before the subclass computes the export scope.
    documentManager.commitAllDocuments()
    val exportScope = getExportScope(file, caretOffset) ?: return
    processTransferableData(values, exportScope, pasteContext, pasteContextLanguage)
  }

  protected open fun hasUnsupportedContentInCopyContext(parent: PsiElement, textRange: TextRange): Boolean {
    // Only direct children of a file or embedded-content node are checked. A selection inside a
    // function body has a different parent and returns false.
    if (parent is JSFile || parent is JSEmbeddedContent) {
      for (child in parent.children) {
        if (child.textRange.intersects(textRange)) {
          if (child is ES6ImportDeclaration
              || child is ES6ImportExportDeclarationPart) {
            return true
          }
        }
      }
    }
    return false
  }

  final override fun requiresAllDocumentsToBeCommitted(editor: Editor, project: Project): Boolean {
    // Commits are required only for documents this processor would act on.
    return checkFile(PsiDocumentManager.getInstance(project).getPsiFile(editor.document))
  }

  companion object {
    val LOGGER = Logger.getInstance(JSCopyPasteProcessorBase::class.java)

    @Contract("null -> false")
    private fun checkFile(file: PsiFile?): Boolean {
      // All four conditions must hold: an index is available, the file has a local virtual file,
      // and it is a JS file or HTML-compatible file.
      return file != null
             && !DumbService.isDumb(file.project)
             && file.virtualFile?.isInLocalFileSystem == true
             && (file is JSFile || file is HtmlCompatibleFile)
    }

    private fun findCommonParent(root: PsiFile, startOffset: Int, endOffset: Int): PsiElement? {
      if (startOffset == endOffset) {
        return null
      }
      val manager = InjectedLanguageManager.getInstance(root.project)
      // Both ends are looked up in injected fragments first, then in the host file.
      val left = manager.findInjectedElementAt(root, startOffset) ?: root.findElementAt(startOffset)
      // The end offset is exclusive, so the last selected character is at endOffset - 1.
      val right = manager.findInjectedElementAt(root, endOffset - 1) ?: root.findElementAt(endOffset - 1)
      if (left == null || right == null) {
        return null
      }
      var commonParent = PsiTreeUtil.findCommonParent(left, right)
      val commonParentRange = commonParent?.textRange ?: return null
      var parent = commonParent.parent
      // Climbs while the parent covers exactly the same text. For example, a selection covering an
      // expression statement whose expression spans the same range returns the outermost node with
      // that range.
      while (parent != null && commonParentRange == parent.textRange) {
        commonParent = parent
        parent = parent.parent
      }
      return commonParent
    }

    @JvmStatic
    protected fun findFile(path: String, scopeElement: PsiElement, scope: GlobalSearchScope): PsiElement? {
      val scopeFile = PsiUtilCore.getVirtualFile(scopeElement) ?: return null
      val candidateFile =
        scopeFile
          .fileSystem
          .findFileByPath(path)
          ?.takeIf { scope.accept(it) }
          ?: return null
      return scopeElement
        .manager
        .findFile(candidateFile)
        ?.takeIf { it != scopeElement }
    }

    @JvmStatic
    protected fun runInBackground(project: Project, @NlsContexts.ProgressTitle title: String, job: () -> Unit) {
      // Tests run the job synchronously so they can observe its effects at once.
      if (ApplicationManager.getApplication().isUnitTestMode) {
        job.invoke()
      }
      else {
        ApplicationManager.getApplication()
          .executeOnPooledThread {
            // The project may have been closed before the pooled thread starts.
            if (!project.isOpen) return@executeOnPooledThread
            ProgressManager.getInstance().run(
              object : Task.Backgroundable(project, title, true, PerformInBackgroundOption.DEAF) {
                override fun run(indicator: ProgressIndicator) {
                  job.invoke()
                }
              }
            )
          }
      }
    }

    @JvmStatic
    fun getContextElementOrFile(file: PsiFile, offset: Int): PsiElement {
      var offsetToCheck = offset
      // No element starts at textLength, so the last character is used instead; in an empty file
      // the offset stays 0.
      if (offset == file.textLength) {
        offsetToCheck = (offset - 1).coerceAtLeast(0)
      }
      return (InjectedLanguageManager.getInstance(file.project).findInjectedElementAt(file, offsetToCheck)
              ?: file.findElementAt(offsetToCheck))
        ?.let { element ->
          element.prevSibling?.takeIf { it !is PsiErrorElement && it.textLength == 0 }
            ?.let { elem ->
              var result: PsiElement = elem
              var firstChild: PsiElement?
              while (((result.firstChild).also { firstChild = it }) != null) {
                result = firstChild!!
              }
              result
            }
          ?: element
        } ?: file
    }
  }
}
