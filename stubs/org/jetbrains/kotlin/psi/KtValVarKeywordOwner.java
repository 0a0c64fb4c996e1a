// Stand-in for the Kotlin plug-in's KtValVarKeywordOwner: a declaration that may carry a val or var keyword.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface KtValVarKeywordOwner extends PsiElement {
  @Nullable PsiElement getValOrVarKeyword();
}
