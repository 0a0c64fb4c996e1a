// Stand-in for the Kotlin plug-in's KtPsiFactory: creates Kotlin PSI from text, which needs the Kotlin parser that the stand-in host lacks.
package org.jetbrains.kotlin.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

class KtPsiFactory(val project: Project, val markGenerated: Boolean = true) {
  fun createComment(text: String): PsiComment = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createNewLine(lineBreaks: Int): PsiElement = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun <TDeclaration : KtDeclaration> createDeclaration(text: String): TDeclaration = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createFunction(funDecl: String): KtNamedFunction = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createType(type: String): KtTypeReference = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createClass(text: String): KtClass = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createBlock(bodyText: String): KtBlockExpression = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createExpression(text: String): KtExpression = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createFile(text: String): KtFile = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  companion object {
    /** A factory for PSI that is created to sit in the given context. */
    fun contextual(context: PsiElement, markGenerated: Boolean = true): KtPsiFactory = KtPsiFactory(context.project, markGenerated)
  }
}
