// Stand-in for the Java plug-in's PsiTypesUtil: helpers over Java types.
package com.intellij.psi.util;

import com.intellij.psi.PsiTypeElement;

public final class PsiTypesUtil {
  private PsiTypesUtil() {
  }

  /**
   * Replaces an inferred type with the type it stands for; the stand-in has no type inference, so
   * the element stays as written.
   */
  public static PsiTypeElement replaceWithExplicitType(PsiTypeElement typeElement) {
    return typeElement;
  }
}
