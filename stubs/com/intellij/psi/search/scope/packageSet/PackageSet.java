// Stand-in for the host platform's PackageSet: a set of files, as a scope defines it.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.psi.PsiFile;

public interface PackageSet {
  boolean contains(PsiFile file, NamedScopeManager holder);
}
