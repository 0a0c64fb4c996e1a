// Stand-in for the Kotlin plug-in's KDocElementFactory: creates KDoc comments from text, which needs the Kotlin parser that the stand-in host lacks.
package org.jetbrains.kotlin.idea.kdoc

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment

class KDocElementFactory(val project: Project) {
  fun createKDocFromText(text: String): PsiComment = throw UnsupportedOperationException("no Kotlin parser in the stand-in host")
}
