// Stand-in for the host platform's PlatformPatterns: starting points for element patterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class PlatformPatterns {
  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(PsiElement.class);
  }

  public static <T extends PsiElement> @NotNull PsiElementPattern.Capture<T> psiElement(@NotNull Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }

  /** A PSI file. */
  public static @NotNull PsiElementPattern.Capture<com.intellij.psi.PsiFile> psiFile() {
    // The platform's psiFile() returns a PsiFilePattern.Capture with file-specific conditions;
    // this stub gives a plain element pattern on PsiFile.
    return new PsiElementPattern.Capture<>(com.intellij.psi.PsiFile.class);
  }

  /** A comment. */
  public static @NotNull PsiElementPattern.Capture<com.intellij.psi.PsiComment> psiComment() {
    return new PsiElementPattern.Capture<>(com.intellij.psi.PsiComment.class);
  }

  /** A PSI element whose node is of the type. */
  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement(@NotNull com.intellij.psi.tree.IElementType type) {
    return psiElement().with(new PatternCondition<PsiElement>("withElementType") {
      @Override
      public boolean accepts(PsiElement element, com.intellij.util.ProcessingContext context) {
        return element.getNode() != null && element.getNode().getElementType() == type;
      }
    });
  }
}
