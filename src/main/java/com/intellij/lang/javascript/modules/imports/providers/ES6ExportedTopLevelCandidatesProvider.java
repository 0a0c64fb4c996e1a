/*
 * Produces import candidates for a requested name from the TypeScript declaration files of the
 * packages that getAcceptableModules accepts for the current file. On first use, every accepted
 * package not marked lazy is resolved, and its exported symbols are gathered into a map from
 * symbol name to pairs of element and module name; the map is cached in the instance.
 * processCandidates looks the name up in that map, drops elements that fail the package checks,
 * and emits fixed specifier imports naming the module. getNames exposes the map's keys.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSNodeModulesHandlerScope;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.JSNodeModuleStructure;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.modules.imports.ES6FixedImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.resolve.CompletionResultSink;
import com.intellij.lang.javascript.psi.stubs.JSLazyIndexedPackagesIndex;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ExportedTopLevelCandidatesProvider extends JSImportCandidatesBase {

  /**
   * Module names the current file may import from; filled once in the constructor and read by the
   * scan and by isFromIndirectPackage.
   */
  private final @NotNull Set<String> myPackageJsonModules;

  /**
   * Null until getElementsFromResolvedPackages first runs; afterwards holds the result for the
   * rest of this instance's life.
   */
  private @Nullable MultiMap<String, Pair<JSElement, String>> myElementsFromResolvedPackages;

  public ES6ExportedTopLevelCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
    myPackageJsonModules = JSNodeModulesHandlerScope.getAcceptableModules(placeInfo.getProject(), placeInfo.getFile());
  }

  private @NotNull MultiMap<String, Pair<JSElement, String>> getElementsFromResolvedPackages() {
    if (myElementsFromResolvedPackages != null) return myElementsFromResolvedPackages;

    PsiElement place = myPlaceInfo.getPlace();
    // A set-backed multimap, so the same element and module pair found twice under one name is
    // stored once.
    MultiMap<String, Pair<JSElement, String>> result = MultiMap.createSet();

    // Packages listed in LAZY_PACKAGES are never scanned, so their symbols cannot appear as
    // candidates here.
    List<String> toProcess = ContainerUtil.filter(myPackageJsonModules, el -> !JSLazyIndexedPackagesIndex.LAZY_PACKAGES.contains(el));
    for (String module : toProcess) {
      CompletionResultSink sink = new CompletionResultSink(place, null);

      // Only resolved elements that live in a TypeScript definition file are kept.
      Collection<PsiElement> elements = ContainerUtil.filter(JSFileReferencesUtil.resolveModuleReference(place, module),
                                                             el -> TypeScriptUtil.isDefinitionFile(el.getContainingFile()));
      // Export assignments are followed and the result is filtered again, because the converted
      // targets may lie outside definition files.
      List<JSElement> tsElements = StreamEx.of(ES6PsiUtil.convertWithExportAssignments(elements)).select(JSElement.class)
        .filter(el -> TypeScriptUtil.isDefinitionFile(el.getContainingFile())).toList();
      // A package with no declaration elements contributes nothing and needs no sink.
      if (tsElements.isEmpty()) continue;

      ES6PsiUtil.processExportedSymbols(place, tsElements, sink);

      List<PsiElement> results = sink.getResults();
      if (results == null) continue;
      for (PsiElement candidate : results) {
        if (candidate instanceof JSElement jsElement) {
          String name = jsElement.getName();
          // Unnamed symbols and symbols not acceptable at the place are dropped; the module name
          // is stored so the import can later name it.
          if (StringUtil.isEmpty(name) || !myPlaceInfo.isAcceptable(jsElement)) continue;
          result.putValue(name, Pair.create(jsElement, module));
        }
      }
    }

    myElementsFromResolvedPackages = result;
    return myElementsFromResolvedPackages;
  }

  private @NotNull List<JSImportCandidate> getDirectExportedFromPackages(@NotNull String name) {
    // The binding import context gets no candidates from this provider.
    if (myPlaceInfo.getImportContext() == JSImportPlaceInfo.ImportContext.BINDING) return Collections.emptyList();

    MultiMap<String, Pair<JSElement, String>> packages = getElementsFromResolvedPackages();
    Collection<Pair<JSElement, String>> pairs = packages.get(name);

    if (pairs.isEmpty()) return Collections.emptyList();

    List<JSImportCandidate> result = new ArrayList<>();
    PsiElement place = myPlaceInfo.getPlace();
    for (Pair<JSElement, String> pair : pairs) {
      String moduleName = pair.second;
      JSElement element = ES6ExportedCandidatesProvider.expandElementAndFilter(pair.first, myPlaceInfo);
      VirtualFile file = PsiUtilCore.getVirtualFile(element);
      if (file == null) continue;

      JSNodeModuleStructure structure = JSNodeModuleStructure.getStructure(myPlaceInfo.getProject(), file);
      if (structure == null) continue;

      // Elements from an indirect package are kept as they are; only elements from directly
      // accepted packages go through the exported check below.
      if (!isFromIndirectPackage(element, file, structure)) {
        // check if it's implicitly exported element from directly resolved package
        if (element instanceof JSPsiElementBase jsPsiElementBase && jsPsiElementBase.isExported()) continue;
      }

      // For example "@types/foo" has its prefix removed and "foo" is passed to
      // convertScopedTypesName, whose result becomes the module to import from.
      if (moduleName.startsWith("@types/")) {
        moduleName = ES6CreateImportUtil.convertScopedTypesName(moduleName.substring("@types/".length()));
      }

      result.add(new ES6FixedImportCandidate(name, element, place, ES6ImportPsiUtil.ImportExportType.SPECIFIER, moduleName));
    }

    return result;
  }

  /**
   * True only if every condition holds: the element's path has node_modules, the file is not a
   * Node core library file, the accepted set is non-empty, and neither the package name nor its
   * original name is in the set. With an empty set the result is always false.
   */
  private boolean isFromIndirectPackage(JSElement element, VirtualFile file, JSNodeModuleStructure structure) {
    return NodeModuleUtil.hasNodeModulesInPath(element)
           && !NodeCoreLibraryManager.getInstance(getProject()).isCoreLibraryFile(file)
           && !myPackageJsonModules.isEmpty()
           && !myPackageJsonModules.contains(structure.getPackageName())
           && !myPackageJsonModules.contains(structure.getOriginalPackageName());
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    List<JSImportCandidate> directElements = getDirectExportedFromPackages(name);
    directElements.forEach(processor::processCandidate);
  }

  @Override
  public @NotNull Set<String> getNames(@NotNull Predicate<? super String> keyFilter) {
    return getElementsFromResolvedPackages().keySet();
  }

  /**
   * A new provider is made for each place info, so the cached map never outlives one import place.
   */
  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {

    @Override
    public @Nullable JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      return new ES6ExportedTopLevelCandidatesProvider(placeInfo);
    }
  }
}
