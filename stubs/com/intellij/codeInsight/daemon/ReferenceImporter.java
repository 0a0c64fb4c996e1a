// Stands in for the host platform's ReferenceImporter: the extension (com.intellij.referenceImporter) that imports unresolved references on the fly.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BooleanSupplier;

public interface ReferenceImporter {
  /** The import to run for the unresolved reference at the offset; null where there is none to add without asking. */
  @Nullable BooleanSupplier computeAutoImportAtOffset(@NotNull Editor editor, @NotNull PsiFile file, int offset, boolean allowCaretNearReference);

  /** Whether unambiguous imports are added on the fly in the file. */
  boolean isAddUnambiguousImportsOnTheFlyEnabled(@NotNull PsiFile file);
}
