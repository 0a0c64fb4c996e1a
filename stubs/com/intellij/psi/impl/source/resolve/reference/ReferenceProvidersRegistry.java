// Stand-in for the host platform's ReferenceProvidersRegistry: the references that the reference contributors registered under psi.referenceContributor give an element.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call has every contributor register into a new registrar and joins their references; the
 * platform keeps its registrars rather than rebuilding them on each call.
 */
public final class ReferenceProvidersRegistry {
  private static final ExtensionPointName<PsiReferenceContributor> CONTRIBUTOR_EP = new ExtensionPointName<>("com.intellij.psi.referenceContributor");

  private ReferenceProvidersRegistry() {
  }

  public static PsiReference @NotNull [] getReferencesFromProviders(@NotNull PsiElement context) {
    List<PsiReference> references = new ArrayList<>();
    for (PsiReferenceContributor contributor : CONTRIBUTOR_EP.getExtensionList()) {
      PsiReferenceRegistrar registrar = new PsiReferenceRegistrar();
      contributor.registerReferenceProviders(registrar);
      references.addAll(List.of(registrar.getReferences(context)));
    }
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
