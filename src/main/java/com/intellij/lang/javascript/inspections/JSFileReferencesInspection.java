package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import org.jetbrains.annotations.NotNull;

/**
 * The texts of unresolved module and file references in imports.
 */
public final class JSFileReferencesInspection {
  private JSFileReferencesInspection() {
  }

  /**
   * "Cannot resolve file" for a path part, naming the part as written; "Cannot resolve module" for another reference,
   * naming its whole text.
   */
  public static @NotNull String getErrorDescription(@NotNull PsiReference reference, @NotNull Project project) {
    if (reference instanceof FileReference fileReference) {
      return JavaScriptBundle.message("javascript.unresolved.file.message", fileReference.getCanonicalText());
    }
    return JavaScriptBundle.message("javascript.unresolved.module.message", reference.getCanonicalText());
  }
}
