// Stand-in for the host platform's CustomScopesProviderEx: the predefined scopes.
package com.intellij.psi.search.scope.packageSet;

public final class CustomScopesProviderEx {
  private static final NamedScope ALL = new NamedScope("All", (file, holder) -> true);

  private CustomScopesProviderEx() {
  }

  public static NamedScope getAllScope() {
    return ALL;
  }
}
