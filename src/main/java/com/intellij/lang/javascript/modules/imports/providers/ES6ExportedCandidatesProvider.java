/*
 * Offers ES6 named exports as import candidates for one import place, using the base class with a
 * search scope built from that place. The inherited import check is narrowed by a remote-module
 * test, so a file from the remote modules library is kept only when the checks against its
 * resolved remote modules' entry files pass. Candidate names come straight from the exported-names
 * stub index, and the static helpers build candidates and decide whether ES6 import syntax may be
 * used at a place.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.ES6ImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.modules.remote.JSRemoteModule;
import com.intellij.lang.javascript.modules.remote.JSRemoteModulesLibraryManager;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ExportedCandidatesProvider extends ES6ExportedCandidatesProviderBase {



  protected ES6ExportedCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo, defaultExportedElementsScope(placeInfo));
  }


  @Override
  protected boolean isAcceptableForImport(@NotNull JSElement element) {
    // The remote-module test runs first, and the inherited check is reached only when it passes.
    return isAccessibleRemoteModuleFile(element) && super.isAcceptableForImport(element);
  }

  private boolean isAccessibleRemoteModuleFile(@NotNull PsiElement element) {
    final VirtualFile vFile = PsiUtilCore.getVirtualFile(element);
    // Elements with no backing file, or files outside the remote modules library, are not
    // restricted here.
    if (vFile == null || !JSUrlImportsUtil.isInRemoteModulesLibrary(vFile)) {
      return true;
    }

    final JSRemoteModulesLibraryManager libraryManager = JSRemoteModulesLibraryManager.getInstance(getProject());
    final Map<String, JSRemoteModule> moduleMap = libraryManager.resolveRemoteModules(vFile);
    // A library file that resolves to no remote module at all is rejected.
    if (moduleMap.isEmpty()) {
      return false;
    }

    // Modules are checked in map order, and the first decisive one settles the result. If a
    // module's entry is the file itself, the element is accepted. If the symbol cannot be resolved
    // from that module's entry file, the element is rejected. A module whose entry does resolve
    // the symbol lets the loop go on to the next module.
    for (JSRemoteModule module : moduleMap.values()) {
      if (module.getEntry().equals(vFile)) {
        return true;
      }
      final Collection<JSImportedElementDescriptor> candidates =
        ES6CreateImportUtil.resolveSymbolInFile(getProject(), module.getEntry(), element, myPlaceInfo.getPlace(), true);
      if (candidates.isEmpty()) {
        return false;
      }
    }

    return true;
  }


  @Nullable
  @Override
  protected JSImportCandidate createImportCandidate(@NotNull final String name, @NotNull final JSElement element,
                                                    @NotNull final JSImportPlaceInfo placeInfo) {
    return createCandidate(name, element, placeInfo);
  }


  @NotNull
  public static JSImportCandidate createCandidate(@NotNull final String name, @NotNull final JSElement el,
                                                  @NotNull final JSImportPlaceInfo placeInfo) {
    final PsiElement place = placeInfo.getPlace();
    // The candidate always carries the place and import context from placeInfo, and this method
    // never returns null.
    return new ES6ImportCandidate(name, el, place, placeInfo.getImportContext());
  }

  public static boolean isES6ImportAllowed(@NotNull final PsiElement place) {
    final PsiFile placeFile = place.getContainingFile();

    // Returns false only when all three hold: the place's file tracks module status, that status
    // is COMMONJS, and the place is detected as JavaScript. Any other combination allows ES6
    // import syntax.
    return !(
      placeFile instanceof JSModuleStatusOwner &&
      (((JSModuleStatusOwner)placeFile).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.COMMONJS) &&
      DialectDetector.isJavaScript(place)
    );
  }

  @NotNull @Override
  public Set<String> getNames(@NotNull Predicate<? super String> keyFilter) {
    // Keys are read project-wide, without the provider's exported-elements scope. Only keyFilter
    // narrows them here.
    final Set<String> names =
      StubIndex.getInstance().getAllKeys(ES6ExportedNamesIndex.KEY, getProject()).stream().filter(keyFilter).collect(Collectors.toSet());
    return names;
  }

  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {

    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull final JSImportPlaceInfo placeInfo) {
      // A provider is created for every place, whatever its import context.
      return new ES6ExportedCandidatesProvider(placeInfo);
    }
  }
}
