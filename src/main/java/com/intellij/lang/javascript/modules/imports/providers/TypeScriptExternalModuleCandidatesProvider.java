/*
 * Offers imports from TypeScript external modules declared in the project. These modules are keyed
 * by their unquoted, lower-cased module name, and only names that are valid Java identifiers are
 * kept. The name map is built lazily on the first getNames or processCandidates call and reused
 * for the provider's lifetime. Lookups lower-case the requested name, so matching ignores case.
 * Each distinct module element is turned into a candidate by
 * ES6ExportedCandidatesProvider.createCandidate, and null results are dropped.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptExternalModuleCandidatesProvider extends JSImportCandidatesBase {

  /**
   * Null until the first lookup builds it.
   */
  private @Nullable MultiMap<String, JSElement> myAllRegularExternalModules;

  public static class MyFactory implements CandidatesFactory {

    @Override
    public @Nullable JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      return new TypeScriptExternalModuleCandidatesProvider(placeInfo);
    }
  }

  public TypeScriptExternalModuleCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    // distinct drops repeated module elements before candidates are created.
    StreamEx<JSImportCandidate> exported = StreamEx.of(getExternalModulesForName(name))
     .distinct()
     .map(el -> ES6ExportedCandidatesProvider.createCandidate(name, el, myPlaceInfo))
     .nonNull();
    exported.forEach(processor::processCandidate);
  }

  @Override
  public @NotNull Set<String> getNames(@NotNull Predicate<? super String> keyFilter) {
    // The filter sees the lower-cased keys, not the original spelling.
    return getExternalModuleNames().keySet().stream()
      .filter(keyFilter)
      .collect(Collectors.toUnmodifiableSet());
  }

  private @NotNull Collection<JSElement> getExternalModulesForName(@NotNull String name) {
    MultiMap<String, JSElement> modules = getExternalModuleNames();
    // English locale keeps lower-casing stable; "MyLib" looks up the key "mylib".
    return modules.get(name.toLowerCase(Locale.ENGLISH));
  }

  private @NotNull MultiMap<String, JSElement> getExternalModuleNames() {
    MultiMap<String, JSElement> modules = myAllRegularExternalModules;

    if (modules == null) {
      modules = MultiMap.create();

      final PsiElement myContext = myPlaceInfo.getPlace();
      for (TypeScriptModule module : TypeScriptUtil.getAllRegularExternalModules(myContext.getProject(), myContext)) {
        String rawName = module.getExternalModuleText();
        // Modules without external module text cannot be named and are skipped.
        if (rawName == null) continue;
        String moduleName = StringUtil.unquoteString(rawName).toLowerCase(Locale.ENGLISH);
        // The identifier check drops names such as "prop-types" or "lodash/fp", while "'jquery'"
        // unquotes to "jquery" and is kept.
        if (!StringUtil.isJavaIdentifier(moduleName)) continue;
        modules.putValue(moduleName, module);
      }

      // Caching here means the project-wide module scan runs at most once per provider instance.
      myAllRegularExternalModules = modules;
    }

    return modules;
  }
}
