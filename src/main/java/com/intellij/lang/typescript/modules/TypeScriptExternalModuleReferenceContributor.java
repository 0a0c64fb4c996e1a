/*
 * Resolves bare, non-relative module specifiers to TypeScript external module declarations and
 * offers their names in completion. isAcceptableText rejects specifiers starting with "./" or
 * "../". getDependencies uses the same check to return either nothing or the modification tracker
 * of the external module name index, so cached resolutions are invalidated when that index
 * changes.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSResolvableModuleReferenceContributor;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleNameIndexKt;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptExternalModuleReferenceContributor extends JSResolvableModuleReferenceContributor {
  @Override
  protected ResolveResult @NotNull [] resolveElement(@NotNull PsiElement element, @NotNull String text) {
    // The original file is used so that completion copies still look up modules against the real
    // file.
    PsiFile file = element.getContainingFile().getOriginalFile();

    Collection<TypeScriptModule> elements = TypeScriptUtil.findExternalModule(file, text);
    // When the element is the name literal of a module declaration, its context is that
    // declaration, which is excluded below so a declaration never resolves to itself.
    final TypeScriptModule contextModule = element instanceof JSLiteralExpression ? ObjectUtils.tryCast(
      element.getContext(), TypeScriptModule.class) : null;
    return JSResolveResult.toResolveResults(ContainerUtil.filter(elements, it -> contextModule != it));
  }

  @Override
  protected boolean isAcceptableText(@NotNull String unquotedRefText) {
    // Separators are normalised first, so a backslash form such as "..\lib" is rejected just like
    // "../lib".
    String requiredModuleName = FileUtilRt.toSystemIndependentName(unquotedRefText);
    return !StringUtil.startsWith(requiredModuleName, "./") && !StringUtil.startsWith(requiredModuleName, "../");
  }

  @Override
  public int getDefaultWeight() {
    // The weight used for references produced by this contributor.
    return JSModuleBaseReference.ModuleTypes.TS_MODULE.weight();
  }

  @Override
  public @NotNull Collection<LookupElement> getLookupElements(@NotNull String unquotedEscapedText, @NotNull PsiElement host) {
    // Names are deduplicated after unquoting: declarations written as 'foo' and "foo" yield one
    // lookup item, taken from whichever comes first.
    Collection<TypeScriptModule> modules = TypeScriptUtil.getAllRegularExternalModules(host.getProject(), host);

    final Set<String> moduleNames = new HashSet<>();
    final Set<LookupElement> result = new HashSet<>();

    for (TypeScriptModule module : modules) {
      String name = module.getExternalModuleText();
      // Declarations without module text are skipped.
      if (StringUtil.isEmpty(name)) continue;
      name = StringUtil.unquoteString(name);
      if (!moduleNames.add(name)) continue;
      LookupElement item = JSLookupUtilImpl.createPrioritizedLookupItem(module, name, JSLookupPriority.MAX_PRIORITY);
      if (item != null) {
        result.add(item);
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<?> getDependencies(@NotNull String unquoted, @NotNull PsiElement host) {
    // Relative specifiers are never resolved here, so they have no dependencies to track.
    if (!isAcceptableText(unquoted)) return Collections.emptyList();

    return Collections.singleton(JSModuleReferenceContributor.getIndexModificationTracker(host, TypeScriptExternalModuleNameIndexKt.getIndexKey()));
  }
}
