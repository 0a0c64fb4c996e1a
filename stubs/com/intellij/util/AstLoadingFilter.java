// Stand-in for the host platform's AstLoadingFilter: guards against loading a file's syntax tree; here loading is always allowed.
package com.intellij.util;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class AstLoadingFilter {
  private AstLoadingFilter() {
  }

  public static <T, E extends Throwable> T forceAllowTreeLoading(@Nullable PsiFile file, ThrowableComputable<? extends T, E> computable) throws E {
    return computable.compute();
  }
}
