// Stand-in for the host platform's PsiErrorElement: where the parser reported an error, with its message.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiErrorElement extends PsiElement {
  @NotNull String getErrorDescription();
}
