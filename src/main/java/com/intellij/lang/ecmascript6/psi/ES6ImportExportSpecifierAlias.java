package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a import export specifier alias node.
 */
public interface ES6ImportExportSpecifierAlias extends JSElement {
  /** The element the aliased name stands for (the declaration it imports or exports), or null where none is found. */
  @Nullable PsiElement findAliasedElement();

  /** The alias's name token ({@code b} in {@code import {a as b}}). */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode[] names = getNode().getChildren(com.intellij.psi.tree.TokenSet.create(JSTokenTypes.IDENTIFIER));
    return names.length > 0 ? names[names.length - 1].getPsi() : null;
  }

  /** The specifier the alias belongs to ({@code a as b} for {@code b}). */
  default @Nullable ES6ImportExportSpecifier findSpecifierElement() {
    return getParent() instanceof ES6ImportExportSpecifier specifier ? specifier : null;
  }
}
