/*
 * Supplies module references, resolution, cache dependencies and import-path completion for
 * TypeScript hosts, as gated by isApplicable. Reference building and resolution both normalize the
 * path text first, then wrap it in a TypeScriptFileReferenceContext built around the host's
 * nearest tsconfig, so one config drives both. Completion gathers the visible node modules, keeps
 * those carrying type declarations, renames them through
 * TypeScriptNodeSearchProcessor.MAP_COMPLETION_MODULE and appends path-mapped entries.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.reference.NodeFileModulePsiReferenceBase;
import com.intellij.lang.ecmascript6.resolve.JSProcessedPath;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSDefaultModuleReferenceContributor;
import com.intellij.lang.javascript.frameworks.modules.JSModuleFileReferenceSet;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceAltResolver;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.typescript.modules.resolver.TypeScriptFileReferenceContext;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.NonExtendable
public class TypeScriptModuleReferenceContributor implements JSModuleReferenceContributor {
  @Override
  public PsiReference @NotNull [] getAllReferences(@NotNull final String unquotedRefText,
                                                   @NotNull final PsiElement host,
                                                   final int offset,
                                                   @Nullable PsiReferenceProvider provider) {
    // Text and start offset are adjusted as a pair; the reference set is built from fixedPath and
    // fixedOffset together so its ranges stay consistent with the adjusted text.
    final JSProcessedPath pathToRef = JSProcessedPath.getActualPath(unquotedRefText, offset);
    final String actualString = pathToRef.fixedPath;
    final int fixedOffset = pathToRef.fixedOffset;
    final TypeScriptFileReferenceContext context = createFileReferenceContext(host, actualString);
    return new JSModuleFileReferenceSet(actualString, context, host, fixedOffset).getAllReferences();
  }

  @NotNull
  private static TypeScriptFileReferenceContext createFileReferenceContext(@NotNull PsiElement host, String actualString) {
    final TypeScriptConfig tsConfig = TypeScriptConfigService.Provider.get(host.getProject()).getPreferableOrParentConfig(PsiUtilCore.getVirtualFile(host));
    return new TypeScriptFileReferenceContext(actualString, host, tsConfig);
  }

  @Override
  public @NotNull Collection<PsiElement> resolveReferences(@NotNull PsiElement context, @NotNull String unquotedEscapedText) {
    // Normalized the same way as in getAllReferences, so resolution and reference building work on
    // identical strings.
    unquotedEscapedText = JSProcessedPath.getActualPathString(unquotedEscapedText);
    TypeScriptFileReferenceContext tsContext = createFileReferenceContext(context, unquotedEscapedText);
    return JSDefaultFileReferenceAltResolver.resolvePsiElements(context, tsContext, unquotedEscapedText);
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    return DialectDetector.isTypeScript(host);
  }

  @Override
  public @NotNull Collection<?> getDependencies(@NotNull String unquoted, @NotNull PsiElement host) {
    ArrayList<Object> deps = new ArrayList<>();

    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(host.getProject());
    TypeScriptConfig tsConfig = service.getPreferableOrParentConfig(PsiUtilCore.getVirtualFile(host));
    if (tsConfig != null) {
      deps.addAll(tsConfig.getDependencies());
    }

    // Added even when no config is found, so changes tracked by the config service also reach
    // hosts that currently have no config.
    deps.add(service.getTracker());

    JSDefaultModuleReferenceContributor.addNodeModulesDependencies(host.getProject(), deps, unquoted);
    return deps;
  }

  @Override
  public @NotNull Collection<LookupElement> getLookupElements(@NotNull String unquotedEscapedText, @NotNull PsiElement host) {
    final VirtualFile requester = PsiUtilCore.getVirtualFile(host);
    final CompletionModuleInfo[] infos = getModuleInfos(requester, host);
    // The set drops lookup elements that are equal across both sources while keeping node-module
    // entries ahead of mapped ones.
    LinkedHashSet<LookupElement> result = new LinkedHashSet<>();
    result.addAll(NodeFileModulePsiReferenceBase.toLookupElements(requester, host, infos));
    result.addAll(JSDefaultModuleReferenceContributor.getMappedLookupElements(host));
    return result;
  }

  private static CompletionModuleInfo @NotNull [] getModuleInfos(@Nullable VirtualFile requester, @NotNull PsiElement host) {
    final HashMap<String, CompletionModuleInfo> modules = new HashMap<>();
    Project project = host.getProject();
    // keeps only modules that contain a definition file or declare typings in package.json
    final Condition<CompletionModuleInfo> condition = info -> {
      VirtualFile file = info.getVirtualFile();
      if (file != null) {
        VirtualFile packageJson = null;
        // Returns on the first definition file among the direct children; a package.json is only
        // remembered, so its typings decide only when no definition file exists, and a folder with
        // neither, or a null file, is rejected.
        for (VirtualFile virtualFile : file.getChildren()) {
          if (TypeScriptUtil.isDefinitionFile(virtualFile)) {
            return true;
          }
          if (PackageJsonUtil.isPackageJsonFile(virtualFile)) {
            packageJson = virtualFile;
          }
        }
        if (packageJson != null) {
          return PackageJsonData.getOrCreate(packageJson).hasTypings();
        }
      }
      return false;
    };
    Collection<CompletionModuleInfo> collection = NodeModuleSearchUtil.collectVisibleNodeModules(modules, project, requester);
    collection = ContainerUtil.filter(collection, condition);
    // Each kept module, such as an @types package, is renamed through MAP_COMPLETION_MODULE; since
    // the filter rejected null files, that mapper's assertion holds here.
    return ContainerUtil.map2Array(collection, new CompletionModuleInfo[collection.size()], TypeScriptNodeSearchProcessor.MAP_COMPLETION_MODULE);
  }
}
