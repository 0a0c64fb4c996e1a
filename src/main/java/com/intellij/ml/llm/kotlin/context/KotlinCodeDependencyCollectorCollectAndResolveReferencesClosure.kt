/*
 * Walks a Kotlin PSI tree and, for each call, reference and supertype entry, finds the declaration
 * it points to and appends a code-context attachment to the shared `attachments` list, each tied
 * to the same `chatAttachmentWithSourcePosition`. Each visitor calls its `super` method first, so
 * the children of a node are walked before that node adds its own attachment. Call and supertype
 * targets are kept only when they live outside library files. Reference targets come from
 * `collector.resolveReference`.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.types.KtNonErrorClassType
import org.jetbrains.kotlin.asJava.namedUnwrappedElement
import org.jetbrains.kotlin.backend.jvm.ir.psiElement
import org.jetbrains.kotlin.idea.caches.resolve.resolveToCall
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtPrimaryConstructor
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtSecondaryConstructor
import org.jetbrains.kotlin.psi.KtSuperTypeListEntry
import org.jetbrains.kotlin.psi.KtTreeVisitorVoid

class KotlinCodeDependencyCollectorCollectAndResolveReferencesClosure internal constructor(
  private val attachments: MutableList<ChatAttachmentWithSourcePosition>,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  private val collector: KotlinCodeDependencyCollector,
) : KtTreeVisitorVoid() {
  override fun visitCallExpression(expression: KtCallExpression) {
    super.visitCallExpression(expression)
    // The resolved call's descriptor is mapped back to PSI. When that yields no element, nothing
    // is attached.
    expression.resolveToCall()?.resultingDescriptor?.psiElement?.let {
      // a constructor call is attributed to the class declaring the constructor
      val psiElement = if (it is KtPrimaryConstructor || it is KtSecondaryConstructor) {
        // `strict = true` starts the search at the constructor's parent. If no enclosing `KtClass`
        // is found, the result is null and the call is skipped.
        PsiTreeUtil.getParentOfType(it, KtClass::class.java, true)
      }
      else it

      // Only declarations in files that `ProjectFileIndex` does not count as library files are
      // attached.
      if (psiElement != null && !ProjectFileIndex.getInstance(psiElement.project).isInLibrary(psiElement.containingFile.virtualFile)) {
        // For a call `Foo(1)` that resolves to `Foo`'s constructor, the label reads "`Foo`
        // declaration :" and the class declaration is attached.
        attachments.add(ChatAttachmentWithSourcePosition.createCodeContext("`${psiElement.namedUnwrappedElement?.name}`  declaration :",
                                                                           psiElement,
                                                                           chatAttachmentWithSourcePosition))
      }
    }
  }

  override fun visitReferenceExpression(expression: KtReferenceExpression) {
    super.visitReferenceExpression(expression)

    // A null result means the reference could not be resolved, and nothing is added. Unlike the
    // other two visitors, this path has no library-file check.
    val declaration = collector.resolveReference(expression.mainReference)
    if (declaration != null) {
      // The label uses the reference's source text, so for `bar` it reads "`bar`  declaration :".
      attachments.add(ChatAttachmentWithSourcePosition.createCodeContext("`${expression.text}`  declaration :", declaration, chatAttachmentWithSourcePosition))
    }
  }

  override fun visitSuperTypeListEntry(specifier: KtSuperTypeListEntry) {
    super.visitSuperTypeListEntry(specifier)

    val classOrObject = resolve(specifier)
    // The label takes the whole entry text, so for `Base(1)` it reads "`Base(1)`  declaration :".
    if (classOrObject != null && !ProjectFileIndex.getInstance(specifier.project).isInLibrary(classOrObject.containingFile.virtualFile)) {
      attachments.add(ChatAttachmentWithSourcePosition.createCodeContext("`${specifier.text}`  declaration :", classOrObject, chatAttachmentWithSourcePosition))
    }
  }

  // Declaration of the supertype's class, if the type resolves without errors
  fun resolve(specifier: KtSuperTypeListEntry): PsiElement? = analyze(specifier) {
    // An unresolved or non-class type fails the `as?` cast, so the function returns null.
    val type = specifier.typeReference?.getKtType()
    (type as? KtNonErrorClassType)?.classSymbol?.psi
  }
}
