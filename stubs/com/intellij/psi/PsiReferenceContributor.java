// Stand-in for the host platform's PsiReferenceContributor: registered under psi.referenceContributor, it names the reference providers of element patterns.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar);
}
