// Stand-in for the host platform's InspectionManager: makes the problem descriptors that inspections report.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InspectionManager {
  private static final InspectionManager INSTANCE = new InspectionManager();

  /**
   * Ignores the project and hands out one shared manager; the platform keeps one per project.
   */
  public static @NotNull InspectionManager getInstance(@NotNull com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement,
                                                            @NotNull String descriptionTemplate,
                                                            LocalQuickFix @NotNull [] fixes,
                                                            @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly,
                                                            boolean isAfterEndOfLine) {
    return new ProblemDescriptor() {
      @Override
      public @NotNull PsiElement getPsiElement() {
        return psiElement;
      }

      @Override
      public @NotNull String getDescriptionTemplate() {
        return descriptionTemplate;
      }

      @Override
      public @NotNull ProblemHighlightType getHighlightType() {
        return highlightType;
      }

      @Override
      public LocalQuickFix @NotNull [] getFixes() {
        return fixes;
      }

      @Override
      public boolean isAfterEndOfLine() {
        return isAfterEndOfLine;
      }
    };
  }

  /** A problem reported on the elements from the start one to the end one. */
  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement startElement,
                                                            @NotNull PsiElement endElement,
                                                            @NotNull String descriptionTemplate,
                                                            @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly,
                                                            LocalQuickFix @NotNull ... fixes) {
    // The platform keeps both elements in the descriptor; here the end only widens a range on the
    // start one, e.g. a start at 10 and an end element ending at 25 give range 0 to 15.
    return createProblemDescriptor(startElement, startElement == endElement ? null
      : new TextRange(0, endElement.getTextRange().getEndOffset() - startElement.getTextRange().getStartOffset()),
                                   descriptionTemplate, highlightType, onTheFly, fixes);
  }

  /** A problem reported on a range inside the element. */
  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement,
                                                            @Nullable TextRange rangeInElement,
                                                            @NotNull String descriptionTemplate,
                                                            @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly,
                                                            LocalQuickFix @NotNull ... fixes) {
    ProblemDescriptor descriptor = createProblemDescriptor(psiElement, descriptionTemplate, fixes, highlightType, onTheFly, false);
    return new ProblemDescriptor() {
      @Override
      public @NotNull PsiElement getPsiElement() {
        return psiElement;
      }

      @Override
      public @NotNull String getDescriptionTemplate() {
        return descriptionTemplate;
      }

      @Override
      public @NotNull ProblemHighlightType getHighlightType() {
        return highlightType;
      }

      @Override
      public LocalQuickFix @NotNull [] getFixes() {
        return fixes;
      }

      @Override
      public boolean isAfterEndOfLine() {
        return descriptor.isAfterEndOfLine();
      }

      @Override
      public @Nullable TextRange getTextRangeInElement() {
        return rangeInElement;
      }
    };
  }
}
