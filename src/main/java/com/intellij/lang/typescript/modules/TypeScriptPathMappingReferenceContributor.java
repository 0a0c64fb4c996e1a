/*
 * Deprecated contributor that takes no part in module resolution: isApplicable always returns
 * false and getAllReferences returns an empty array.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated(forRemoval = true)
public final class TypeScriptPathMappingReferenceContributor implements JSModuleReferenceContributor {

  @Override
  public PsiReference @NotNull [] getAllReferences(@NotNull String unquotedRefText, @NotNull PsiElement host, int offset, @Nullable PsiReferenceProvider provider) {
    // Empty for any input, so even a direct call creates no references.
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public int getDefaultWeight() {
    return JSModuleBaseReference.ModuleTypes.PATH_MAPPING.weight();
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    return false;
  }
}
