// Stand-in for the host platform's ResolveCache: here only its resolver interface, through which a reference hands its resolving to a resolver object.
package com.intellij.psi.impl.source.resolve;

import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public class ResolveCache {
  public interface PolyVariantResolver<T> {
    ResolveResult @NotNull [] resolve(@NotNull T t, boolean incompleteCode);
  }
}
