package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a import export specifier node.
 */
public interface ES6ImportExportSpecifier extends ES6ImportExportDeclarationPart {
  /** The alias the specifier gives the name ({@code b} in {@code import {a as b}}), or null where there is none. */
  @Nullable ES6ImportExportSpecifierAlias getAlias();

  /** The name imported or exported as written before any alias ({@code a} in {@code import {a as b}}). */
  @Nullable String getDeclaredName();

  /** The name token as written before any alias ({@code a} in {@code import {a as b}}). */
  default @Nullable PsiElement getReferenceNameElement() {
    ASTNode name = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    return name != null ? name.getPsi() : null;
  }

  /** The declaration the specifier's name stands for, as its reference resolves it; null where it has none. */
  default @Nullable PsiElement resolve() {
    PsiReference reference = getReference();
    return reference != null ? reference.resolve() : null;
  }

  /** The declarations the specifier's name stands for, followed through the import or export it names. */
  default ResolveResult @NotNull [] resolveOverAliases() {
    return ES6PsiUtil.resolveSymbolForSpecifier(this);
  }
}
