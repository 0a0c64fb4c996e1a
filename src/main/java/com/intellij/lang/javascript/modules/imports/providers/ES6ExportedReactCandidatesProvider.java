/*
 * Offers default-exported React components as import candidates, reading a stub index keyed by
 * component name. Lookups are limited to the exported-elements scope built from the import place,
 * while name listing covers the whole project's index keys.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.psi.stubs.JSExportDefaultReactComponentIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ExportedReactCandidatesProvider extends JSImportCandidatesBase {
  @NotNull private final GlobalSearchScope myExportedElementsScope;

  public ES6ExportedReactCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
    // This scope limits every element lookup in processCandidates.
    myExportedElementsScope = ES6CreateImportUtil.createSymbolToImportSearchScope(getProject(), placeInfo.getPlace());
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    // Exact-key lookup, so only exports indexed under this name are returned.
    final Collection<JSExportAssignment> elements = StubIndex.getElements(JSExportDefaultReactComponentIndex.KEY, name,
                                                  getProject(), myExportedElementsScope, JSExportAssignment.class);
    // Elements are filtered by the place's scope before duplicates are removed, and each survivor
    // becomes a candidate under the requested name.
    StreamEx.of(elements)
            .filter(el -> myPlaceInfo.isScopeAcceptable(el))
            .distinct()
            .map(el -> ES6ExportedCandidatesProvider.createCandidate(name, el, myPlaceInfo))
            .nonNull()
            .forEach(processor::processCandidate);
  }

  @NotNull
  @Override
  public Set<String> getNames(@NotNull final Predicate<? super String> keyFilter) {
    // Keys are taken project-wide rather than from the exported-elements scope, then narrowed by
    // keyFilter.
    final Set<String> names = StubIndex.getInstance()
                                       .getAllKeys(JSExportDefaultReactComponentIndex.KEY, myPlaceInfo.getProject())
                                       .stream()
                                       .filter(keyFilter).collect(Collectors.toSet());
    return names;
  }

  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {
    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      // As with default assignments, the SPECIFIER import context gets no provider.
      return placeInfo.getImportContext() != JSImportPlaceInfo.ImportContext.SPECIFIER
             ? new ES6ExportedReactCandidatesProvider(placeInfo)
             : null;
    }
  }
}
