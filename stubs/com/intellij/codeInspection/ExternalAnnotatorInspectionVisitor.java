// Stand-in for the host platform's ExternalAnnotatorInspectionVisitor: runs an external annotator on a visited file and reports its annotations as problems.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class ExternalAnnotatorInspectionVisitor extends PsiElementVisitor {
  private final ProblemsHolder myHolder;
  private final ExternalAnnotator<?, ?> myAnnotator;
  private final boolean myOnTheFly;

  public ExternalAnnotatorInspectionVisitor(@NotNull ProblemsHolder holder, @NotNull ExternalAnnotator<?, ?> annotator, boolean onTheFly) {
    myHolder = holder;
    myAnnotator = annotator;
    myOnTheFly = onTheFly;
  }

  @Override
  public void visitFile(@NotNull PsiFile file) {
    annotate(file, myAnnotator);
  }

  private <I, R> void annotate(@NotNull PsiFile file, @NotNull ExternalAnnotator<I, R> annotator) {
    I info = annotator.collectInformation(file);
    if (info == null) return;
    R result = annotator.doAnnotate(info);
    if (result == null) return;
    annotator.apply(file, result, new AnnotationHolder() {
      @Override
      public @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message) {
        return new AnnotationBuilder() {
          private TextRange myRange = file.getTextRange();

          @Override
          public @NotNull AnnotationBuilder range(@NotNull TextRange range) {
            myRange = range;
            return this;
          }

          @Override
          public @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix) {
            // The fix is dropped, so problems carry no fixes, unlike the platform, which offers an
            // annotation's fixes on the problem.
            return this;
          }

          @Override
          public void create() {
            ProblemHighlightType type = severity.compareTo(HighlightSeverity.ERROR) >= 0 ? ProblemHighlightType.GENERIC_ERROR
                                                                                        : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
            myHolder.registerProblem(file, message, type, myRange);
          }
        };
      }

      @Override
      public @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity) {
        return newAnnotation(severity, "");
      }

      @Override
      public boolean isBatchMode() {
        return !myOnTheFly;
      }
    });
  }
}
