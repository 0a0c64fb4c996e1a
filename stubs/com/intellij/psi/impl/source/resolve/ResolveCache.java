// Stand-in for the host platform's ResolveCache: its resolver interface, through which a reference hands its resolving to a resolver object; nothing is kept, every call resolves anew.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public class ResolveCache {
  public interface PolyVariantResolver<T> {
    ResolveResult @NotNull [] resolve(@NotNull T t, boolean incompleteCode);
  }

  private static final ResolveCache INSTANCE = new ResolveCache();

  public static @NotNull ResolveCache getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public <T extends PsiPolyVariantReference> ResolveResult @NotNull [] resolveWithCaching(@NotNull T ref, @NotNull PolyVariantResolver<T> resolver,
                                                                                         boolean needToPreventRecursion, boolean incompleteCode) {
    return resolver.resolve(ref, incompleteCode);
  }
}
