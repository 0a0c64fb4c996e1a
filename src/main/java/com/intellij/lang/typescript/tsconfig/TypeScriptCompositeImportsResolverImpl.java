/*
 * Combines an ordered list of TypeScript imports resolvers into one resolver. Module lookups
 * return the first non-null result in list order. Extension lists and file scans are gathered from
 * every delegate. Direct-file resolution returns the first fully resolved chain and otherwise the
 * longest partial one. The list is stored as given, so its order decides which delegate wins.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSDirectFileReferenceResolver;
import com.intellij.lang.javascript.frameworks.modules.JSPathResolution;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptCompositeImportsResolverImpl implements TypeScriptFileImportsResolver, JSDirectFileReferenceResolver {
  private final List<? extends TypeScriptFileImportsResolver> myResolvers;

  public TypeScriptCompositeImportsResolverImpl(@NotNull List<? extends TypeScriptFileImportsResolver> resolvers) {
    myResolvers = resolvers;
  }

  @Override
  public @Nullable VirtualFile resolveFileModule(@NotNull String moduleName, @NotNull VirtualFile context) {
    // Stops at the first delegate that finds the module, so later delegates are asked only when
    // every earlier one returns null.
    for (TypeScriptFileImportsResolver resolver : myResolvers) {
      final VirtualFile result = resolver.resolveFileModule(moduleName, context);
      if (result != null) return result;
    }

    return null;
  }

  @Override
  public String @NotNull [] getExtensionsWithDot() {
    // Concatenates each delegate's extensions in list order without removing duplicates; for
    // example, [.ts] and [.ts, .tsx] give [.ts, .ts, .tsx].
    return StreamEx.of(myResolvers).flatMap(el -> StreamEx.of(el.getExtensionsWithDot())).toArray(String[]::new);
  }

  @Override
  public void processAllFilesInScope(@NotNull GlobalSearchScope includeScope, @NotNull Processor<? super VirtualFile> processor) {
    for (TypeScriptFileImportsResolver resolver : myResolvers) {
      resolver.processAllFilesInScope(includeScope, processor);
    }
  }

  public @NotNull List<TypeScriptFileImportsResolver> getResolvers() {
    // Returns a read-only view over the stored list, so callers cannot add or remove delegates
    // through it.
    return Collections.unmodifiableList(myResolvers);
  }
  
  @Override
  public @NotNull JSPathResolution resolveDirectFile(@NotNull String moduleName, @NotNull VirtualFile contextFile) {
    // Starts as EMPTY, so an empty list, or one whose delegates give only empty resolutions,
    // returns EMPTY.
    JSPathResolution alternative = JSPathResolution.EMPTY;
    for (TypeScriptFileImportsResolver resolver : myResolvers) {
      // Delegates that do not implement JSDirectFileReferenceResolver take no part in direct-file
      // resolution.
      if (resolver instanceof JSDirectFileReferenceResolver) {
        JSPathResolution resolution = ((JSDirectFileReferenceResolver)resolver).resolveDirectFile(moduleName, contextFile);
        if (resolution.isFullChainResolved()) return resolution;
        // Strictly greater keeps the earlier delegate on ties: two partial resolutions of size 2
        // keep the first one.
        if (resolution.size() > alternative.size()) {
          alternative = resolution;
        }
      }
    }
    return alternative; 
  }
}
