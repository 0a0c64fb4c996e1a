/*
 * Holds an import candidate as a name plus smart pointers to the candidate element and the place
 * of use, so the PSI can be fetched again after edits. The import descriptor is built lazily
 * through the overridable createDescriptor, which returns null here. Equality covers class, name,
 * place and element pointer.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSimpleImportCandidate implements JSImportCandidate {

  @NotNull
  protected final String myName;

  @Nullable
  private final SmartPsiElementPointer<PsiElement> myPointer;

  @NotNull
  protected final SmartPsiElementPointer<PsiElement> myPlace;

  @NotNull
  private final NullableLazyValue<JSImportDescriptor> myValue;

  public JSSimpleImportCandidate(@NotNull String name, @Nullable PsiElement candidate, @NotNull PsiElement place) {
    myName = name;
    // A null candidate keeps a null pointer, and getElement then returns null.
    myPointer = candidate == null ? null : SmartPointerManager.createPointer(candidate);
    myPlace = SmartPointerManager.createPointer(place);
    // The factory method runs on the first getDescriptor call rather than in the constructor, so
    // subclass fields are already set when createDescriptor runs.
    myValue = NullableLazyValue.lazyNullable(this::createDescriptor);
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public PsiElement getPlace() {
    // Can return null when the place element no longer exists.
    return myPlace.getElement();
  }

  @Override
  public PsiElement getElement() {
    return myPointer == null ? null : myPointer.getElement();
  }

  @Override
  @Nullable
  public final JSImportDescriptor getDescriptor() {
    // Final, so subclasses change the result only through createDescriptor.
    return myValue.getValue();
  }

  @Nullable
  protected JSImportDescriptor createDescriptor() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSSimpleImportCandidate candidate = (JSSimpleImportCandidate)o;
    // Exact class match is required, so a subclass instance never equals a base instance with the
    // same data.
    return myPlace.equals(candidate.myPlace) && myName.equals(candidate.myName) && Objects.equals(myPointer, candidate.myPointer);
  }

  @Override
  public int hashCode() {
    // Leaves out the place; objects that are equal still share name and pointer, so their hashes
    // match.
    return Objects.hash(myName, myPointer);
  }
}
