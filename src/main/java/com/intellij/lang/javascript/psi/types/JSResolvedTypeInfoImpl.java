/*
 * Holds a resolve result made of a name and a fixed declaration list, with no aliased type. The
 * default enum checks of JSResolvedTypeInfo therefore look only at these declarations.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * What a named type resolves to, given as its name and its declarations; no aliased type.
 */
public final class JSResolvedTypeInfoImpl implements JSResolvedTypeInfo {
  private final @NotNull String myName;
  private final @NotNull List<? extends PsiElement> myDeclarations;

  public JSResolvedTypeInfoImpl(@NotNull String name, @NotNull List<? extends PsiElement> declarations) {
    myName = name;
    // The list is stored as given, so later changes to the caller's list show through
    // getDeclarations.
    myDeclarations = declarations;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull List<? extends PsiElement> getDeclarations() {
    return myDeclarations;
  }

  @Override
  public @Nullable JSType getAliasedType() {
    // Always null, so a name resolved through this class is never treated as a type alias.
    return null;
  }
}
