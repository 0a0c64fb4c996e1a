// Stand-in for the Kotlin plug-in's createSmartPointer: a smart pointer to an element.
package org.jetbrains.kotlin.psi.psiUtil

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.refactoring.suggested.createSmartPointer as createPlatformSmartPointer

fun <T : PsiElement> T.createSmartPointer(): SmartPsiElementPointer<T> = createPlatformSmartPointer()
