// Stand-in for the Kotlin plug-in's KotlinPsiModificationUtils: edits of Kotlin trees.
package org.jetbrains.kotlin.idea.base.psi

import com.intellij.psi.PsiElement

object KotlinPsiModificationUtils {
  fun deleteSingle(element: PsiElement) {
    element.delete()
  }
}
