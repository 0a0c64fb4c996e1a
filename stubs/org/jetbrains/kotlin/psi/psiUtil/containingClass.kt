// Stand-in for the Kotlin plug-in's containingClass: the class around a Kotlin element.
package org.jetbrains.kotlin.psi.psiUtil

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtElement

fun KtElement.containingClass(): KtClass? = PsiTreeUtil.getParentOfType(this, KtClass::class.java, true)
