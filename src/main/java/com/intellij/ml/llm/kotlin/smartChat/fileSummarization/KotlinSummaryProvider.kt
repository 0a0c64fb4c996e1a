package com.intellij.ml.llm.kotlin.smartChat.fileSummarization

import com.intellij.ml.llm.smartChat.psiSummarization.LanguageSummaryProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.analysis.decompiler.psi.file.KtDecompiledFile
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinSummaryProvider: LanguageSummaryProvider {
  private val placeholderMessage = "/* implementation omitted for shortness */"

  private fun makePlaceholder(project: Project): PsiComment {
    val psiFactory = KtPsiFactory(project, markGenerated = false)
    return psiFactory.createComment(placeholderMessage)
  }

  override fun generateSummary(psiElement: PsiElement): String? {
    if (psiElement.language != KotlinLanguage.INSTANCE) return null
    if (psiElement is KtDecompiledFile) return null
    return when (psiElement) {
      is KtFile -> {
        val root = psiElement.copy() as KtFile
        // getChildrenOfType sees only direct children, so functions declared inside classes are
        // reached through summarizeClassOrObject instead.
        PsiTreeUtil.getChildrenOfType(root, KtFunction::class.java)?.forEach {
          removeFunctionImplementation(root.project, it)
        }
        PsiTreeUtil.getChildrenOfType(root, KtClassOrObject::class.java)?.forEach {
          summarizeClassOrObject(root.project, it)
        }
        root.text
      }
      is KtClassOrObject -> {
        val root = psiElement.copy() as KtClassOrObject
        summarizeClassOrObject(root.project, root)
        root.text
      }
      else -> null
    }
  }

  /**
   * Edits item in place, which is why generateSummary passes it copies rather than the source
   * tree.
   */
  private fun summarizeClassOrObject(project: Project, item: KtClassOrObject) {
    item.declarations.forEach { child ->
      if (child is KtFunction) {
        removeFunctionImplementation(project, child)
      }
      if (child is KtClassOrObject) {
        summarizeClassOrObject(project, child)
      }
    }
  }

  private fun removeFunctionImplementation(project: Project, function: KtFunction) {
    val body = function.bodyExpression
    // The placeholder is 42 characters long. A body of 42 characters or fewer, such as { return a
    // + b }, stays as written, because replacing it would not shorten the text.
    if (body != null && placeholderMessage.length < body.textLength) {
      // Keeps the body node and clears its children (for a block, those between the braces), then
      // inserts the placeholder comment after the remaining first child.
      if (body is KtBlockExpression) {
        body.deleteChildRange(body.firstChild.nextSibling, body.lastChild.prevSibling)
      } else {
        body.deleteChildRange(body.firstChild, body.lastChild)
      }
      body.addAfter(makePlaceholder(project), body.firstChild)
    }
  }
}
