/*
 * A structure-view node that passes its element and presentation straight to the JavaScript node
 * and adds no behaviour of its own.
 */
package com.intellij.lang.typescript.structureView;

import com.intellij.lang.javascript.structureView.JSStructureViewElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A structure-view node of a TypeScript element.
 */
public class TypeScriptStructureViewElement extends JSStructureViewElement {
  public TypeScriptStructureViewElement(@NotNull PsiElement element, @NotNull ItemPresentation presentation) {
    super(element, presentation);
  }
}
