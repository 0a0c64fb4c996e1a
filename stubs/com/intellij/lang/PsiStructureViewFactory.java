// Stand-in for the host platform's PsiStructureViewFactory: gives a language's files their structure view (extension point
// lang.psiStructureViewFactory).
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiStructureViewFactory {
  @Nullable StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile);
}
