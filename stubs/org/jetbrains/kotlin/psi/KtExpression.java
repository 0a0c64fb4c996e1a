// Stand-in for the Kotlin plug-in's KtExpression: a Kotlin expression, such as a function body block.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public interface KtExpression extends PsiElement, KtElement {
}
