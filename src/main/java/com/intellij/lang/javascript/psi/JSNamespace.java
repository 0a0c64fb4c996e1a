package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The namespace that a declaration belongs to (the qualifier of its name), as a type: with its qualified name and whether
 * it stands for the static side or the instances.
 */
public interface JSNamespace extends JSType {
  /** The qualified name of the namespace; null for the global one. */
  @Nullable JSQualifiedName getQualifiedName();

  @NotNull JSContext getJSContext();

  /** Whether the namespace has a name, unlike the global one. */
  default boolean hasQualifiedName() {
    return getQualifiedName() != null;
  }

  /** The same namespace standing for the given side (static or instance). */
  @NotNull JSType copyWithTypeContext(@NotNull JSTypeContext typeContext);
}
