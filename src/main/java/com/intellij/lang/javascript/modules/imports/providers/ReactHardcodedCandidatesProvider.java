/*
 * Proposes imports for a fixed set of three names: React and PropTypes as default imports, and
 * Fragment as a named import from react. A candidate is offered only when its module resolves from
 * the place. For a specifier entry, the name must also resolve inside that module. Tag and binding
 * contexts narrow which entries apply. Every candidate overrides its priority to 2, and getNames
 * exposes the whole fixed key set.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactHardcodedCandidatesProvider extends JSImportCandidatesBase {

  /**
   * Constructor arguments are module name, component flag and specifier flag. Only Fragment is a
   * component and a named (specifier) import; the other two are default imports.
   */
  private static final Map<String, HardcodedImport> HARDCODED_NAME_TO_MODULE = Map.of(
    "React", new HardcodedImport("react", false, false),
    "PropTypes", new HardcodedImport("prop-types", false, false),
    "Fragment", new HardcodedImport("react", true, true));

  public ReactHardcodedCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    HardcodedImport info = HARDCODED_NAME_TO_MODULE.get(name);
    if (info == null) return;

    // In a TAG context only component entries pass. For "React" in a tag, myComponent is false and
    // the context is TAG, so nothing is proposed, while "Fragment" continues.
    if (info.myComponent ||
        myPlaceInfo.getImportContext() != JSImportPlaceInfo.ImportContext.TAG) {
      if (myPlaceInfo.getImportContext() == JSImportPlaceInfo.ImportContext.BINDING && info.mySpecifier) {
        // Specifier imports are not proposed in a binding context
        return;
      }
      // A failed resolution check hands null to the processor instead of a candidate.
      processor.processCandidate(getExplicitModuleIfExists(name, info));
    }
  }

  @Override
  public @NotNull Set<String> getNames(@NotNull Predicate<? super String> keyFilter) {
    // The filter is ignored; all three keys are returned every time.
    return HARDCODED_NAME_TO_MODULE.keySet();
  }

  private @Nullable JSImportCandidate getExplicitModuleIfExists(@NotNull String referenceName, @NotNull HardcodedImport info) {
    if (!checkResolution(referenceName, info)) return null;

    // An anonymous subclass of the descriptor is used so that only the priority changes; the
    // import type follows the specifier flag.
    return new JSImportCandidateDescriptor(info.myModuleName, referenceName, null,
                                           ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT,
                                           info.mySpecifier
                                           ? ES6ImportPsiUtil.ImportExportType.SPECIFIER
                                           : ES6ImportPsiUtil.ImportExportType.DEFAULT) {
      @Override
      public int getPriority() {
        return 2;
      }
    };
  }

  private boolean checkResolution(@NotNull String referenceName,
                                  @NotNull HardcodedImport info) {
    String moduleName = info.myModuleName;
    // Resolution of the module name from the place decides whether the package is reachable; an
    // empty result rejects the candidate.
    Collection<PsiElement> elements = JSFileReferencesUtil.resolveModuleReference(myPlaceInfo.getPlace(), moduleName);
    if (elements.isEmpty()) return false;
    if (info.mySpecifier) {
      // Specifier imports also need the symbol itself among the module's exports, so Fragment is
      // skipped if react resolves but exposes no Fragment.
      ResolveResult[] results = ES6PsiUtil.resolveSymbolInModules(referenceName, myPlaceInfo.getPlace(), elements);
      if (results.length == 0) return false;
    }
    return true;
  }

  public static class MyFactory implements CandidatesFactory {
    @Override
    public @Nullable JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      // Unlike the Node core provider, TypeScript places are allowed; only strict type contexts
      // are excluded.
      if (placeInfo.isStrictTypeContext()) {
        return null;
      }
      return new ReactHardcodedCandidatesProvider(placeInfo);
    }
  }

  private static class HardcodedImport {
    private final @NotNull String myModuleName;
    private final boolean myComponent;
    private final boolean mySpecifier;

    private HardcodedImport(@NotNull String moduleName, boolean isComponent, boolean isSpecifier) {
      myModuleName = moduleName;
      myComponent = isComponent;
      mySpecifier = isSpecifier;
    }
  }
}
