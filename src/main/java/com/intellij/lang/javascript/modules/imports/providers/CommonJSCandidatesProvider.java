/*
 * Offers CommonJS import candidates by collecting the top-level members of every "exports" object
 * found from the import place, grouped by name. The name-to-element map is built lazily on the
 * first call to getNames or processCandidates and then reused, so both calls see the same snapshot
 * for the life of the provider. Each matching element is wrapped through
 * ES6ExportedCandidatesProvider.createCandidate. The nested factory creates the provider only for
 * simple, non-TypeScript, non-strict-type import places.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.impl.JSImportScope;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.refactoring.JSNamesValidation;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides candidates for CommonJS imports. Returns top-level properties of all "exports" objects
 */
public class CommonJSCandidatesProvider extends JSImportCandidatesBase {
  /**
   * Cache of exported members keyed by name; null until the first lookup, then set by fillLocals.
   */
  @Nullable private  MultiMap<String,JSElement> myLocal;

  public CommonJSCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
  }

  @NotNull
  private MultiMap<String, JSElement> getLocals() {
    MultiMap<String, JSElement> local = myLocal;
    if (local == null) {
      PsiElement place = myPlaceInfo.getPlace();
      // The search scope combines the place's project, file and resolve scope with the COMMONJS
      // module status.
      JSImportScope scope = new JSImportScope(place.getProject(), myPlaceInfo.getFile(), JSResolveUtil.getResolveScope(place),
                                              JSModuleStatusOwner.ModuleStatus.COMMONJS);
      // Get all top-level properties of all "exports" objects
      final Collection<JSPsiElementBase> candidates =
        JSClassResolver.getInstance().findNamespaceMembersIncludingLocal("exports", scope);
      // fillLocals also stores the map in myLocal, so later calls take the cached branch above.
      return fillLocals(myPlaceInfo.getPlace(), candidates);
    }
    return local;
  }

  @NotNull
  public MultiMap<String, JSElement> fillLocals(PsiElement place, Collection<JSPsiElementBase> candidates) {
    MultiMap<String, JSElement> local = MultiMap.create();
    for (JSPsiElementBase candidate : candidates) {
      // Lets a cancelled computation stop between candidates instead of walking the whole
      // collection.
      ProgressManager.checkCanceled();
      final String name = candidate.getName();
      // Names that are not valid identifiers at the place, such as one containing a dash, are
      // dropped and never offered.
      if (JSNamesValidation.isIdentifier(name, place)) {
        local.putValue(name, candidate);
      }
    }
    myLocal = local;
    return local;
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    // A name with no entries gives an empty collection, so nothing reaches the processor.
    Collection<JSElement> elements = getLocals().get(name);
    StreamEx.of(elements)
      .nonNull()
      .map(el -> ES6ExportedCandidatesProvider.createCandidate(name, el, myPlaceInfo))
      .forEach(processor::processCandidate);
  }

  @Override
  @NotNull
  public Set<String> getNames(@NotNull final Predicate<? super String> keyFilter) {
    return StreamEx.of(getLocals().keySet())
      .filter(keyFilter)
      .nonNull()
      .toSet();
  }

  /**
   * Returns null for import contexts other than SIMPLE, for TypeScript places and for strict type
   * contexts, so no CommonJS provider takes part there.
   */
  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {
    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      // Only common case supported
      if (placeInfo.getImportContext() == JSImportPlaceInfo.ImportContext.SIMPLE &&
          !DialectDetector.isTypeScript(placeInfo.getPlace()) &&
          !placeInfo.isStrictTypeContext()) {
        return new CommonJSCandidatesProvider(placeInfo);
      }
      else {
        return null;
      }
    }
  }
}
