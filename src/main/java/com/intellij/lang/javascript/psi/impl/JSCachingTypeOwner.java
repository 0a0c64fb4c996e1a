package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration whose type is cached; the type that can be computed from stubs alone need not be written to its stub.
 */
public interface JSCachingTypeOwner {
  /** The declared type as computed from stubs alone, without the tree; null where it cannot be. */
  @Nullable JSType calculateDeclarationTypeStubSafe();
}
