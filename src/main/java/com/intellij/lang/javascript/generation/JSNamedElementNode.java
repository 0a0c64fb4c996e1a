package com.intellij.lang.javascript.generation;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;

/**
 * A named member (a field, a method, an accessor) or a class in the Generate actions' chooser,
 * shown by its name and icon.
 */
public class JSNamedElementNode extends JSChooserElementNode {
  public JSNamedElementNode(@NotNull PsiNamedElement element) {
    super(element, element.getName(), element.getIcon(0));
  }
}
