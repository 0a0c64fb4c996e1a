// Stand-in for the host platform's PsiReferenceUtil: picks a reference of a given class out of a reference.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiReferenceUtil {
  private PsiReferenceUtil() {
  }

  public static <T extends PsiReference> @Nullable T findReferenceOfClass(@Nullable PsiReference reference, @NotNull Class<T> referenceClass) {
    return referenceClass.isInstance(reference) ? referenceClass.cast(reference) : null;
  }
}
