// Stand-in for the host platform's AnalyzeDependenciesOnSpecifiedTargetAction: only the data key of the target scope it analyzes.
package com.intellij.packageDependencies.actions;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.psi.search.GlobalSearchScope;

public final class AnalyzeDependenciesOnSpecifiedTargetAction {
  public static final DataKey<GlobalSearchScope> TARGET_SCOPE_KEY = DataKey.create("MODULE_DEPENDENCIES_TARGET_SCOPE");

  private AnalyzeDependenciesOnSpecifiedTargetAction() {
  }
}
