// Stand-in for the host platform's NamedScopeManager: the named scopes of a project.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.openapi.project.Project;

public class NamedScopeManager {
  private static final NamedScopeManager INSTANCE = new NamedScopeManager();

  public static NamedScopeManager getInstance(Project project) {
    return INSTANCE;
  }
}
