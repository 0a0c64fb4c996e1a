// Stand-in for the Ruby plug-in's VisibilityUtil: the visibility that holds at an element of a class body.
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public final class VisibilityUtil {
  private VisibilityUtil() {
  }

  /** The nearest bare `private`, `protected` or `public` before the element in its body; public when there is none. */
  public static @NotNull Visibility getCurrentPointVisibility(@NotNull PsiElement element) {
    for (PsiElement sibling = element.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      switch (sibling.getText().trim()) {
        case "private": return Visibility.PRIVATE;
        case "protected": return Visibility.PROTECTED;
        case "public": return Visibility.PUBLIC;
      }
    }
    return Visibility.PUBLIC;
  }
}
