// Stand-in for the host platform's AnnotationBuilder: one annotation being built, created by create().
package com.intellij.lang.annotation;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);

  default @NotNull AnnotationBuilder range(@NotNull PsiElement element) {
    return range(element.getTextRange());
  }

  /** The style the annotated range is drawn with; a builder that draws nothing (a problem list) keeps none. */
  default @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey attributes) {
    return this;
  }

  @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix);

  /** A quick fix for the annotation; registerFix() offers it as an action that applies the fix to the descriptor. */
  default @NotNull FixBuilder newLocalQuickFix(@NotNull LocalQuickFix fix, @NotNull ProblemDescriptor descriptor) {
    AnnotationBuilder annotation = this;
    return new FixBuilder() {
      @Override
      public @NotNull AnnotationBuilder registerFix() {
        return annotation.withFix(new IntentionAction() {
          @Override
          public @NotNull String getText() {
            return fix.getName();
          }

          @Override
          public @NotNull String getFamilyName() {
            return fix.getFamilyName();
          }

          @Override
          public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
            fix.applyFix(project, descriptor);
          }

          @Override
          public boolean startInWriteAction() {
            return fix.startInWriteAction();
          }
        });
      }
    };
  }

  interface FixBuilder {
    /** The inspection whose settings the fix belongs to. */
    default @NotNull FixBuilder key(@NotNull HighlightDisplayKey key) {
      return this;
    }

    @NotNull AnnotationBuilder registerFix();
  }

  void create();
}
