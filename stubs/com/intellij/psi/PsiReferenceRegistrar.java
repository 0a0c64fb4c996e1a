// Stand-in for the host platform's PsiReferenceRegistrar: keeps the reference providers that contributors register, each with its element pattern.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PsiReferenceRegistrar {
  private final Map<ElementPattern<? extends PsiElement>, PsiReferenceProvider> myProviders = new LinkedHashMap<>();

  public void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider) {
    myProviders.put(pattern, provider);
  }

  /** The references that the providers whose pattern accepts the element give it, in the order the providers were registered. */
  public PsiReference @NotNull [] getReferences(@NotNull PsiElement element) {
    List<PsiReference> references = new ArrayList<>();
    myProviders.forEach((pattern, provider) -> {
      ProcessingContext context = new ProcessingContext();
      if (pattern.accepts(element, context)) references.addAll(List.of(provider.getReferencesByElement(element, context)));
    });
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
