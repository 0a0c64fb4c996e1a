// Stand-in for the Kotlin plug-in's KtClassLikeDeclaration: a named class-like declaration (class, object, type alias).
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface KtClassLikeDeclaration extends KtDeclaration, PsiNameIdentifierOwner {
}
