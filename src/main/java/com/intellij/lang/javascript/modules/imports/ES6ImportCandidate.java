/*
 * Builds an ES6 import descriptor by passing the name, element and import context to a
 * JSImportDescriptorBuilder rooted at the import place. The context is SIMPLE unless one is given.
 * It takes part in equals and hashCode, so two candidates that differ only in context stay
 * distinct.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.actions.JSImportDescriptorBuilder;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ImportCandidate extends JSSimpleImportCandidate {
  @NotNull private final JSImportPlaceInfo.ImportContext myContext;

  public ES6ImportCandidate(@NotNull String name, @NotNull PsiElement candidate, @NotNull PsiElement place) {
    // Defaults to the SIMPLE import context.
    this(name, candidate, place, JSImportPlaceInfo.ImportContext.SIMPLE);
  }

  public ES6ImportCandidate(@NotNull String name,
                            @NotNull PsiElement candidate,
                            @NotNull PsiElement place,
                            @NotNull JSImportPlaceInfo.ImportContext context) {
    super(name, candidate, place);
    myContext = context;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Contexts are compared first; super.equals then compares the state held by
    // JSSimpleImportCandidate.
    if (myContext != ((ES6ImportCandidate)o).myContext) return false;
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    // Mixes the context into the parent hash, keeping hashCode consistent with equals.
    return Objects.hash(super.hashCode(), myContext);
  }

  @Override
  @Nullable
  protected JSImportDescriptor createDescriptor() {
    PsiElement element = getElement();
    // Reads the place from the inherited myPlace field instead of calling getPlace.
    PsiElement place = myPlace.getElement();

    // If either element is gone, no descriptor is produced.
    if (element == null || place == null) return null;

    JSImportDescriptorBuilder descriptorBuilder = new JSImportDescriptorBuilder(place);
    return descriptorBuilder.createDescriptor(getName(), element, myContext);
  }
}
