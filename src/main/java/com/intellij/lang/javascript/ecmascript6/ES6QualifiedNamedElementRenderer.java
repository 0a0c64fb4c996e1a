package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.flex.JSQualifiedNamedElementRenderer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a declaration of a module in a list by its name, with the file it is declared in beside it: an ES6 module
 * has no namespace that its qualified name could tell.
 */
public class ES6QualifiedNamedElementRenderer<T extends PsiElement> extends JSQualifiedNamedElementRenderer<T> {
  @Override
  public @Nullable String getContainerText(T element, String name) {
    PsiFile file = element.getContainingFile();
    return file != null ? "(" + file.getName() + ")" : null;
  }
}
