// Stand-in for the Kotlin plug-in's KtElement: any element of a Kotlin tree.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public interface KtElement extends PsiElement {
}
