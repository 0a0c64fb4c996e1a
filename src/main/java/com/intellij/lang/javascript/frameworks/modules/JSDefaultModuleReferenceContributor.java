/*
 * Builds file references and resolves module specifiers for hosts that are not TypeScript. Remote
 * URLs are dropped, and the text is normalised by JSProcessedPath. Any file URL prefix is then
 * stripped before a JSModuleFileReferenceSet is built or JSDefaultFileReferenceAltResolver is
 * called, each with a context carrying the file's tsconfig and a URL-encoded flag. The class also
 * reports the trackers and config dependencies the result relies on, and offers completion
 * variants taken from tsconfig path patterns.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.ecmascript6.resolve.JSProcessedPath;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.amd.JSAmdBaseUrlIndex;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceAltResolver;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext;
import com.intellij.lang.javascript.index.JSCustomSingleEntriesIndex;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.NonExtendable
public class JSDefaultModuleReferenceContributor implements JSModuleReferenceContributor {

  @Override
  public PsiReference @NotNull [] getAllReferences(@NotNull String unquotedRefText,
                                                   @NotNull PsiElement host,
                                                   int offset,
                                                   @Nullable PsiReferenceProvider provider) {
    // A remote URL yields no references at all.
    if (JSUrlImportsUtil.startsWithRemoteUrlPrefix(unquotedRefText)) {
      return PsiReference.EMPTY_ARRAY;
    }

    // The fixed path and fixed offset are used as a pair, so the offset keeps pointing at the
    // first character of the path inside the host text.
    JSProcessedPath actualPath = JSProcessedPath.getActualPath(unquotedRefText, offset);
    String modulePath = actualPath.fixedPath;
    int actualOffset = actualPath.fixedOffset;

    String scheme = JSFileReferencesUtil.findFileUrlPrefix(modulePath);
    if (scheme != null) {
      // The offset moves past the prefix so references start after it; a 7-character prefix with
      // offset 1 gives offset 8, and the path loses those 7 characters.
      actualOffset += scheme.length();
      modulePath = modulePath.substring(scheme.length());
    }
    // The scheme is passed along only so the context can report that the path is URL-encoded.
    return getReferences(host, modulePath, actualOffset, scheme);
  }

  @Override
  public @NotNull Collection<PsiElement> resolveReferences(@NotNull PsiElement context, @NotNull String unquotedRefText) {
    if (JSUrlImportsUtil.startsWithRemoteUrlPrefix(unquotedRefText)) {
      return Collections.emptySet();
    }
    // Normalises the text the same way as getAllReferences, but without offset bookkeeping,
    // because no text ranges are produced here.
    String modulePath = JSProcessedPath.getActualPathString(unquotedRefText);
    String scheme = JSFileReferencesUtil.findFileUrlPrefix(modulePath);
    if (scheme != null) {
      modulePath = modulePath.substring(scheme.length());
    }

    JSDefaultFileReferenceContext referenceContext = createReferenceContext(context, modulePath, scheme);

    return JSDefaultFileReferenceAltResolver.resolvePsiElements(context, referenceContext, modulePath);
  }

  protected PsiReference @NotNull [] getReferences(@NotNull PsiElement host, String modulePath, int actualOffset, @Nullable String scheme) {
    JSModuleFileReferenceSet fileReferenceSet =
      new JSModuleFileReferenceSet(modulePath, createReferenceContext(host, modulePath, scheme), host, actualOffset);
    return fileReferenceSet.getAllReferences();
  }

  /**
   * Looks up the tsconfig for the host's file on every call. isUrlEncoded is true exactly when a
   * file URL prefix was stripped.
   */
  private static @NotNull JSDefaultFileReferenceContext createReferenceContext(@NotNull PsiElement host,
                                                                              @NotNull String modulePath,
                                                                              @Nullable String scheme) {
    return new JSDefaultFileReferenceContext(modulePath, host, TypeScriptConfigUtil.getConfigForPsiFile(host.getContainingFile(), true)) {
      @Override
      public boolean isUrlEncoded() {
        return scheme != null;
      }
    };
  }

  @Override
  public @NotNull Collection<?> getDependencies(@NotNull String unquoted,
                                                @NotNull PsiElement host) {
    ArrayList<Object> deps = new ArrayList<>();
    // The config may be null, in which case only its dependencies are skipped.
    TypeScriptConfig file = TypeScriptConfigUtil.getConfigForPsiFile(host.getContainingFile(), true);
    if (file != null) {
      deps.addAll(file.getDependencies());
    }
    // The tsconfig service tracker is added even when the file has no config, so a config
    // appearing later still counts as a change.
    deps.add(TypeScriptConfigService.Provider.get(host.getProject()).getTracker());

    Project project = host.getProject();
    addNodeModulesDependencies(project, deps, unquoted);
    deps.add(JSModuleReferenceContributor.getIndexModificationTracker(host, JSAmdBaseUrlIndex.KEY));
    deps.add(JSModuleReferenceContributor.getFileBasedIndexModificationTracker(host, JSCustomSingleEntriesIndex.INDEX_ID));
    return deps;
  }

  /**
   * Only non-relative specifiers add trackers: "lodash" adds the node_modules, Yarn PnP and
   * package.json trackers, while "./util" adds none.
   */
  public static void addNodeModulesDependencies(@NotNull Project project, @NotNull List<Object> deps, @NotNull String unquoted) {
    String modulePath = JSProcessedPath.getActualPathString(unquoted);
    if (!JSFileReferencesUtil.isRelative(modulePath)) {
      deps.add(NodeModulesDirectoryManager.getInstance(project).getNodeModulesDirChangeTracker());
      deps.add(YarnPnpManager.getInstance(project).getYarnChangeTracker());
      deps.add(PackageJsonFileManager.getInstance(project).getModificationTracker());
    }
  }

  @Override
  public @NotNull Collection<LookupElement> getLookupElements(@NotNull String unquotedEscapedText, @NotNull PsiElement host) {
    // The typed text is ignored; the same mapped variants are returned for any prefix.
    return getMappedLookupElements(host);
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    // Applies to every dialect except TypeScript.
    return !DialectDetector.isTypeScript(host);
  }

  /**
   * Turns each tsconfig paths pattern into a folder-icon completion variant and returns an empty
   * list when there is no virtual file, no config or no paths.
   */
  public static @NotNull Collection<LookupElement> getMappedLookupElements(@NotNull PsiElement host) {
    VirtualFile file = PsiUtilCore.getVirtualFile(host);
    if (file == null) return Collections.emptyList();
    
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(host.getContainingFile(), true);
    if (config == null) return Collections.emptyList();

    Collection<JSModulePathSubstitution> paths = config.getPaths();
    if (paths.isEmpty()) return Collections.emptyList();

    SmartList<LookupElement> result = new SmartList<>();
    for (JSModulePathSubstitution substitution : paths) {
      String pattern = substitution.getPattern();
      boolean hasStar = pattern.contains("*");

      // A pattern containing * is skipped when JSPathMappingsUtil does not accept it as ending
      // with a star.
      if (hasStar && !JSPathMappingsUtil.isPatternOrMappingEndsWithStar(pattern)) {
        continue;
      }

      String variant = hasStar ? pattern.substring(0, pattern.length() - 1) : pattern;
      // A bare "*" becomes empty here and is skipped.
      if (variant.isEmpty()) {
        continue;
      }

      var newBuilder = LookupElementBuilder.create(variant);
      result.add(newBuilder.withIcon(AllIcons.Nodes.Folder));
    }
    return result;
  }
}
