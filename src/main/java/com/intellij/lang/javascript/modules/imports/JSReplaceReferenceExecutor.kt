/*
 * Wraps another import executor so that, after the import is created or updated, the reference
 * held by the place tail is rewritten to use the imported name. Import statement text comes
 * straight from the wrapped executor. Only createImportOrUpdateExisting adds work: it picks a
 * target, replaces it in the PSI tree, then moves the caret in the editor found for that
 * reference.
 */
package com.intellij.lang.javascript.modules.imports

import com.intellij.lang.javascript.modules.JSImportModuleFix
import com.intellij.lang.javascript.modules.JSPlaceTail
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil

class JSReplaceReferenceExecutor(private val executor: JSAddImportExecutor,
                                 private val tail: JSPlaceTail) : JSAddImportExecutor {
  override fun createImportOrUpdateExisting(descriptor: JSImportDescriptor) {
    executor.createImportOrUpdateExisting(descriptor)
    // The delegate runs first so the import exists before the reference is rewritten; nothing is
    // replaced when the tail has no reference.
    tail.tailToReplaceReference?.also { replaceReferences(it, PsiEditorUtil.findEditor(it)) }
  }

  override fun getImportStatementText(descriptor: JSImportDescriptor): String =
    executor.getImportStatementText(descriptor)

  private fun correctReplaceTarget(reference: PsiElement): PsiElement =
    if (reference is JSReferenceExpression) {
      var replaceTarget: JSReferenceExpression = reference
      // default replace target is the innermost qualifier of the expression
      if (tail.tailToReplaceReference == null)
        // Only when the tail has no reference does this descend through qualifiers, so for a.b.c
        // the target becomes a; otherwise the given expression is kept as is.
        while (replaceTarget.qualifier is JSReferenceExpression) {
          replaceTarget = replaceTarget.qualifier as JSReferenceExpression
        }
      replaceTarget
    }
    else
      reference


  private fun replaceReferences(element: PsiElement?, editor: Editor?) {
    element ?: return
    // An empty tail.strings list means no reference is replaced at all.
    if (tail.strings.isNotEmpty()) {
      val replaceTarget = correctReplaceTarget(element)

      if (replaceTarget is JSReferenceExpression) {
        replaceTarget.referenceName?.also { replaceWithNewReference(replaceTarget, editor, it) }
      }
    }
  }

  private fun replaceWithNewReference(elementTarget: PsiElement, editor: Editor?, newReferenceName: String) {
    // An unqualified reference that already has the new name is left alone; otherwise, for
    // example, ns.Foo with name Foo is replaced by a bare Foo parsed from a dummy file.
    if (elementTarget is JSReferenceExpression && !((elementTarget.qualifier == null) && (newReferenceName == elementTarget.referenceName))) {
      val dummy = JSImportModuleFix.createDummyFile(elementTarget.project, newReferenceName)
      val child = PsiTreeUtil.findChildOfType(dummy, JSReferenceExpression::class.java) ?: return
      val replace = elementTarget.replace(child) ?: return

      // The caret lands just after the new reference; with no editor the caret is not moved.
      editor?.run { caretModel?.moveToOffset(replace.textRange.endOffset) }
    }
  }
}
