// Stand-in for the host platform's FindManagerImpl: gives the project's find-usages manager.
package com.intellij.find.impl;

import com.intellij.find.FindManager;
import com.intellij.find.findUsages.FindUsagesManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class FindManagerImpl extends FindManager {
  private final FindUsagesManager findUsagesManager;

  public FindManagerImpl(@NotNull Project project) {
    findUsagesManager = new FindUsagesManager(project);
  }

  public @NotNull FindUsagesManager getFindUsagesManager() {
    return findUsagesManager;
  }
}
