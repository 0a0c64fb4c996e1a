// Stand-in for the host platform's UAST UCallExpression: a method or constructor call with its arguments.
package org.jetbrains.uast;

import com.intellij.psi.PsiMethod;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface UCallExpression extends UExpression {
  @Nullable String getMethodName();

  @NotNull List<UExpression> getValueArguments();

  /** The called method or constructor. */
  @Nullable PsiMethod resolve();
}
