/*
 * Declares the provider contract for finding import candidates and the extension point through
 * which provider factories are registered. getCandidatesFromProviders asks each registered factory
 * for a provider at the given place, lets every provider feed one shared processor for the name,
 * and returns that processor's deduplicated, place-filtered results. A provider that cannot list
 * names returns an empty set by default.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSImportCandidatesProvider {

  /**
   * Factories registered under this extension id are the only source of providers.
   */
  ExtensionPointName<CandidatesFactory> EP_NAME = ExtensionPointName.create("JavaScript.importCandidatesFactory");

  void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor);

  default @NotNull Collection<String> getNames(@NotNull Predicate<? super String> keyFilter) {
    return Collections.emptySet();
  }

  static @NotNull List<JSImportCandidatesProvider> getProviders(@NotNull JSImportPlaceInfo placeInfo) {
    // Factories are asked in registration order, and any that return null are left out.
    return StreamEx.of(EP_NAME.getExtensionList().stream())
      .map(el -> el.createProvider(placeInfo))
      .nonNull()
      .toList();
  }

  /**
   * Providers add in turn to one processor, so candidates found by several providers collapse to
   * one in the result.
   */
  static @NotNull List<JSImportCandidate> getCandidatesFromProviders(@NotNull JSImportPlaceInfo placeInfo, @NotNull String name) {
    List<JSImportCandidatesProvider> providers = getProviders(placeInfo);
    JSCandidatesProcessor processor = new JSCandidatesProcessor(placeInfo);
    for (JSImportCandidatesProvider provider : providers) {
      provider.processCandidates(name, processor);
    }
    return processor.getResults();
  }

  /**
   * Returning null from createProvider leaves that factory out for the given place.
   */
  interface CandidatesFactory {

    @Nullable
    JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo);
  }
}
