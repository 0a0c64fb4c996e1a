/*
 * Finds the define(...) call whose factory encloses an element, and works out the base directories
 * of named AMD modules from the stub index of define factories. The enclosing call is cached per
 * element until any PSI change. The search walks parents up to the file and accepts a function
 * only when it is passed straight to a define call. Base directories are found by climbing from
 * each defining file one directory for each segment of the module name after the first.
 */
package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * AMD ({@code define(...)}) module helpers.
 */
public final class JSAmdUtil {
  @NonNls public static final String DEFINE = "define";

  private JSAmdUtil() {
  }

  /**
   * The {@code define(...)} call whose factory function encloses the element, cached until the PSI changes.
   */
  public static @Nullable JSCallExpression getCachedWrappingAmdDefinition(@NotNull PsiElement element) {
    // The cached value depends on the global modification count, so any PSI edit in the project
    // drops it.
    return CachedValuesManager.getCachedValue(element, () -> CachedValueProvider.Result.create(findWrappingAmdDefinition(element),
                                                                                               PsiModificationTracker.MODIFICATION_COUNT));
  }

  private static @Nullable JSCallExpression findWrappingAmdDefinition(@NotNull PsiElement element) {
    // The walk stops at the file and never leaves it. Any JSFunction given directly as an argument
    // is accepted, and the innermost matching call is returned.
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      if (parent instanceof JSFunction && parent.getParent() instanceof JSArgumentList &&
          parent.getParent().getParent() instanceof JSCallExpression) {
        JSCallExpression call = (JSCallExpression)parent.getParent().getParent();
        if (isDefineCall(call)) return call;
      }
    }
    return null;
  }

  /**
   * Directories that named AMD modules with the module name are defined relative to: for a module "a/b" defined in base/a/b.js, base.
   */
  public static @NotNull Collection<VirtualFile> getBaseDirectories(@NotNull String moduleName,
                                                                   @NotNull Project project,
                                                                   @NotNull GlobalSearchScope scope,
                                                                   @NotNull VirtualFile containingDirectory) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    // The index is keyed by the shortened name, so 'lib/foo' and 'foo' share a key, and hits may
    // come from modules with a different full name.
    String key = CommonJSUtil.unifyModuleNameShortened(moduleName);
    for (JSFunctionExpression module : StubIndex.getElements(JSAmdModulesIndex.KEY, key, project, scope, JSFunctionExpression.class)) {
      VirtualFile file = module.getContainingFile().getVirtualFile();
      VirtualFile base = file == null ? null : file.getParent();
      // Climbs one parent for each segment after the first. For 'a/b' defined in base/a/b.js, the
      // file's parent base/a becomes base. The split is recomputed on each iteration.
      for (int i = 1; base != null && i < StringUtil.split(moduleName, "/").size(); i++) {
        base = base.getParent();
      }
      // Drops the importer's own directory and any climb that ran out of parents. The
      // LinkedHashSet keeps first-found order and removes duplicates.
      if (base != null && !base.equals(containingDirectory)) result.add(base);
    }
    return result;
  }

  private static boolean isDefineCall(@NotNull JSCallExpression call) {
    JSReferenceExpression method = PsiTreeUtil.getChildOfType(call, JSReferenceExpression.class);
    // Matches only an unqualified define, by text; the reference checked is the call's first
    // JSReferenceExpression child.
    return method != null && method.getQualifier() == null && DEFINE.equals(method.getText());
  }
}
