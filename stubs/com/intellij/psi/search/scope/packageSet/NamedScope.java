// Stand-in for the host platform's NamedScope: a named scope of files.
package com.intellij.psi.search.scope.packageSet;

public class NamedScope {
  private final String myScopeId;
  private final PackageSet myValue;

  public NamedScope(String scopeId, PackageSet value) {
    myScopeId = scopeId;
    myValue = value;
  }

  public String getScopeId() {
    return myScopeId;
  }

  public PackageSet getValue() {
    return myValue;
  }
}
