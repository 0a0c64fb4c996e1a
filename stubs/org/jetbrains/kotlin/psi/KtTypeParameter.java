// Stand-in for the Kotlin plug-in's KtTypeParameter: a type parameter of a generic declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface KtTypeParameter extends KtElement, PsiNameIdentifierOwner {
}
