/*
 * Resolves module names against pattern-based external module declarations via TypeScriptUtil,
 * ranks them with the TS_PATTERN_MODULE weight, and ties cached results to the external module
 * index.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSResolvableModuleReferenceContributor;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleIndex;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptPatternModuleReferenceContributor
  extends JSResolvableModuleReferenceContributor {

  @Override
  protected ResolveResult @NotNull [] resolveElement(@NotNull PsiElement element, @NotNull String text) {
    // getOriginalFile makes lookups from a non-physical copy of the file, like the ones built
    // during completion, search from the real file instead.
    return TypeScriptUtil.findPatternBasedExternalModule(element.getContainingFile().getOriginalFile(), text, element.getProject());
  }

  @Override
  public int getDefaultWeight() {
    return JSModuleBaseReference.ModuleTypes.TS_PATTERN_MODULE.weight();
  }

  @Override
  public @NotNull Collection<?> getDependencies(@NotNull String unquoted, @NotNull PsiElement host) {
    // The index modification tracker is the only dependency, so results are recomputed when
    // TypeScriptExternalModuleIndex changes.
    return Collections
      .singleton(JSModuleReferenceContributor.getIndexModificationTracker(host, TypeScriptExternalModuleIndex.KEY));
  }
}
