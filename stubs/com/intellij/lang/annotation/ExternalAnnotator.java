// Stand-in for the host platform's ExternalAnnotator: annotates a file in three steps (collect under read action, work in background, apply).
package com.intellij.lang.annotation;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
  public @Nullable InitialInfoType collectInformation(@NotNull PsiFile file) {
    return null;
  }

  public @Nullable AnnotationResultType doAnnotate(InitialInfoType collectedInfo) {
    return null;
  }

  public void apply(@NotNull PsiFile file, AnnotationResultType annotationResult, @NotNull AnnotationHolder holder) {
  }
}
