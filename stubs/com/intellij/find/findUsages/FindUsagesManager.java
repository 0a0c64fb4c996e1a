// Stand-in for the host platform's FindUsagesManager: picks the find-usages handler of an element; every element gets the plain handler here.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FindUsagesManager {
  private final Project project;

  public FindUsagesManager(@NotNull Project project) {
    this.project = project;
  }

  public @Nullable FindUsagesHandler getFindUsagesHandler(@NotNull PsiElement element, @NotNull FindUsagesHandlerFactory.OperationMode operationMode) {
    return new FindUsagesHandler(element);
  }
}
