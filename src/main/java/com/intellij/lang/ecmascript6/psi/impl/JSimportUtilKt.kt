/*
 * Adds imports automatically for names in a text range that resolve to exactly one candidate
 * import. Unqualified references and XML literals overlapping the range are gathered from the
 * smallest element covering it. Each one that has a single import candidate that is not a
 * namespace import becomes a deferred operation. The operations are built inside a smart read
 * action and then run on the EDT. While an import is pending, the expression carries NO_HINT_KEY
 * set to true, and the import's completion callback resets it to false.
 */
@file:JvmName("JSimportUtilKt")

package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.dialects.JSLanguageFeature
import com.intellij.lang.javascript.modules.imports.JSImportAction
import com.intellij.lang.javascript.modules.imports.JSImportCandidate
import com.intellij.lang.javascript.modules.imports.JSImportCandidateWithExecutor
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.DocumentUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.function.BooleanSupplier

/**
 * Returns immediately. The smart read action waits until indexing is finished before import
 * candidates are resolved, and the collected operations are then applied on the EDT.
 */
fun applyUnambiguousImportsAsync(project: Project, range: TextRange, document: Document, editor: Editor?) {
  JSImportsCoroutineScope.get().launch(Dispatchers.EDT) {
    val ops = smartReadAction(project) {
      getOperations(project, document, range, editor)
    }
    applyOperations(ops)
  }
}

private fun applyOperations(ops: List<BooleanSupplier>) {
  for (op in ops) {
    // Each operation runs in its own undo-transparent write action, and its boolean result is
    // ignored.
    DocumentUtil.writeInRunUndoTransparentAction {
      op.asBoolean
    }
  }
}


/**
 * Returns an empty list when the document has no PSI file.
 */
internal fun getOperations(project: Project, document: Document, templateRange: TextRange, editor: Editor?): List<BooleanSupplier> {
  val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document) ?: return emptyList()
  if (!DialectDetector.hasFeature(psiFile, JSLanguageFeature.IMPORT_DECLARATIONS)) {
    //Can't have ES6 imports in this file
    return emptyList()
  }
  return psiFile.findAllExpressionsInRange(templateRange).mapNotNull {
    getSupplier(it, editor)
  }
}

/**
 * For example, `foo` is kept but `a.foo` is not, and only expressions whose range intersects the
 * given range are returned.
 */
fun PsiFile.findAllExpressionsInRange(range: TextRange): List<JSExpression> {
  val parent = getParentOfLine(range) ?: return listOf()
  return PsiTreeUtil
    .findChildrenOfAnyType(parent, false, JSExpression::class.java)
    .filter {
      (it is JSReferenceExpression && it.qualifier == null) || it is JSXmlLiteralExpression
    }
    .filter { range.intersects(it.getTextRange()) }
}

fun PsiFile.getParentOfLine(range: TextRange): PsiElement? {
  // Climbs upward from the leaf at the range start until it reaches an element that covers the
  // whole range. For range 10..20, a leaf at 10..13 whose parent spans 8..25 yields that parent.
  var element: PsiElement = findElementAt(range.startOffset) ?: return null
  while (true) {
    val elementRange: TextRange? = element.getTextRange()
    if (elementRange == null) {
      return null
    } else if (elementRange.startOffset <= range.startOffset &&
               elementRange.endOffset >= range.endOffset) {
      return element
    }
    element = element.parent ?: break
  }
  // Reached only when the top of the tree does not cover the range, and the topmost element is
  // then returned.
  return element
}


fun getSupplier(expression: PsiElement, editor: Editor?): BooleanSupplier? {
  val referenceName = getExpressionName(expression) ?: return null
  val action = JSImportAction(editor, expression, referenceName)
  // Only a single candidate that is not a namespace import is applied automatically.
  val candidates = action.filteredCandidates

  if (candidates.size != 1) {
    return null
  }
  // The candidate is cast without checking that it is a JSImportCandidateWithExecutor.
  val candidate: JSImportCandidate = (candidates[0] as JSImportCandidateWithExecutor).candidate

  val descriptor: JSImportDescriptor? = candidate.getDescriptor()
  val importType = descriptor?.getImportType() ?: return null
  if (importType.isNamespace) {
    return null
  }

  //Suppress the import hint until the import has been applied
  expression.putUserData(JSImportAction.NO_HINT_KEY, true)
  // The smart pointer follows the element through reparses that happen before the operation runs.
  // If the element is gone by then, the supplier returns false.
  val pointer = SmartPointerManager.createPointer(expression)

  return BooleanSupplier {
    val element = pointer.element ?: return@BooleanSupplier false
    JSImportAction(editor, element, referenceName)
      .executeFor((candidates[0] as JSImportCandidateWithExecutor)) {
        expression.putUserData(JSImportAction.NO_HINT_KEY, false)
      }
    true
  }
}

/**
 * Any other kind of expression gives null, so getSupplier skips it.
 */
private fun getExpressionName(expression: PsiElement): String? {
  return when (expression) {
    is JSReferenceExpression -> expression.referenceName
    is JSXXmlLiteralExpressionImpl -> expression.name
    else -> null
  }
}
