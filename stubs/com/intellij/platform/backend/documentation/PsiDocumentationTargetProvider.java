// Stand-in for the platform's PsiDocumentationTargetProvider: the documentation targets of a PSI element.
package com.intellij.platform.backend.documentation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface PsiDocumentationTargetProvider {
  @Nullable DocumentationTarget documentationTarget(@NotNull PsiElement element, @Nullable PsiElement originalElement);

  default @NotNull List<DocumentationTarget> documentationTargets(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    DocumentationTarget target = documentationTarget(element, originalElement);
    return target == null ? List.of() : List.of(target);
  }
}
