// Stand-in for the Kotlin plug-in's KtFunctionLiteral: the function a lambda expression declares.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface KtFunctionLiteral extends KtFunctionNotStubbed {
  @Nullable PsiElement getArrow();
}
