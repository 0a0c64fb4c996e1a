// Stand-in for the host platform's ParameterInfoUtils: finding the element around the caret that parameter info is for.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParameterInfoUtils {
  private ParameterInfoUtils() {
  }

  /** The nearest element of the type around the offset, or null when an element of a stop type or the file comes first. */
  @SafeVarargs
  public static <T extends PsiElement> @Nullable T findParentOfTypeWithStopElements(@NotNull PsiFile file, int offset,
                                                                                   @NotNull Class<T> parentClass,
                                                                                   Class<? extends PsiElement> @NotNull ... stopAt) {
    for (PsiElement element = file.findElementAt(offset); element != null && !(element instanceof PsiFile);
         element = element.getParent()) {
      if (parentClass.isInstance(element)) return parentClass.cast(element);
      for (Class<? extends PsiElement> stop : stopAt) {
        if (stop.isInstance(element)) return null;
      }
    }
    return null;
  }
}
