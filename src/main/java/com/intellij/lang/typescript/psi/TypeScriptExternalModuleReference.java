package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * The require("m") part of a TypeScript import-equals declaration.
 */
public interface TypeScriptExternalModuleReference extends JSElement {
  /** The module text as written, quotes included. */
  @Nullable String getReferenceText();

  /** The modules the text resolves to. */
  @NotNull Collection<PsiElement> multiResolve();
}
