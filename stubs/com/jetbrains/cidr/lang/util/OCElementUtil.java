// Stand-in for the C/C++ plug-in's OCElementUtil: tree helpers over C/C++ elements.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class OCElementUtil {
  private OCElementUtil() {
  }

  /** All direct children of the element, leaves (comments, white space) included. */
  public static @NotNull List<PsiElement> getAllChildren(@NotNull PsiElement element) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      children.add(child);
    }
    return children;
  }
}
