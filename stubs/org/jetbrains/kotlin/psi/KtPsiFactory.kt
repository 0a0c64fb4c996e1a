// Stand-in for the Kotlin plug-in's KtPsiFactory: creates Kotlin PSI from text, which needs the Kotlin parser that the stand-in host lacks.
package org.jetbrains.kotlin.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

class KtPsiFactory(val project: Project, val markGenerated: Boolean = true) {
  fun createComment(text: String): PsiComment = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")

  fun createNewLine(lineBreaks: Int): PsiElement = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")
}
