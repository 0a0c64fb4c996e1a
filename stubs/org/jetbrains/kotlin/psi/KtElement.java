// Stand-in for the Kotlin plug-in's KtElement: any element of a Kotlin tree.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface KtElement extends PsiElement {
  default @NotNull KtFile getContainingKtFile() {
    return (KtFile) getContainingFile();
  }
}
