package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JavaScript element that refers to declarations by a name: a reference expression or a type reference.
 */
public interface JSPsiReferenceElement extends JSElement {
  /** The name leaf of the reference. */
  @Nullable PsiElement getReferenceNameElement();

  /** The name the reference stands for; null where the code is incomplete. */
  @Nullable String getReferenceName();

  /** The declarations the reference stands for. */
  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);
}
