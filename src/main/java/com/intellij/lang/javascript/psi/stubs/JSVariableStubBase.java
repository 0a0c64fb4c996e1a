package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSVariable;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of a variable, field or parameter: its name and what the tree said of its declaration, kept in the flags.
 */
public interface JSVariableStubBase<T extends JSVariable> extends JSStubElement<T> {
  @Nullable String getName();

  boolean isConst();

  boolean hasInitializer();

  boolean hasOwnInitializer();

  boolean keepsInitializerStub();

  boolean hasBlockScope();

  boolean isNamespaceExplicitlyDeclared();
}
