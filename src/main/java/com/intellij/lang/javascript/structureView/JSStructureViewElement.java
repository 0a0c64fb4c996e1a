/*
 * Turns a PSI element and a ready-made presentation into a leaf structure-view node. Text and icon
 * come only from the presentation, and navigation is handed to the element when it is Navigatable.
 */
package com.intellij.lang.javascript.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A structure-view node of a JavaScript element shown with a given presentation; it navigates to the element.
 */
public class JSStructureViewElement implements StructureViewTreeElement {
  private final PsiElement myElement;
  private final ItemPresentation myPresentation;

  public JSStructureViewElement(@NotNull PsiElement element, @NotNull ItemPresentation presentation) {
    myElement = element;
    myPresentation = presentation;
  }

  @Override
  public PsiElement getValue() {
    return myElement;
  }

  @Override
  public @NotNull ItemPresentation getPresentation() {
    return myPresentation;
  }

  @Override
  public StructureViewTreeElement @NotNull [] getChildren() {
    // The node is a leaf: it returns the shared empty array and never expands.
    return EMPTY_ARRAY;
  }

  @Override
  public void navigate(boolean requestFocus) {
    // An element that is not Navigatable does nothing here, which matches canNavigate returning
    // false for it.
    if (myElement instanceof Navigatable) ((Navigatable)myElement).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myElement instanceof Navigatable && ((Navigatable)myElement).canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    // Navigation to source uses the same check as plain navigation.
    return canNavigate();
  }
}
