/*
 * Creates require-based add-import executors and decides whether one is offered for a candidate at
 * a place. isAvailable runs its checks in a fixed order. A CommonJS place accepts at once, and a
 * remote URL module name rejects. A candidate with no resolved element accepts, and an element
 * outside any file rejects. Otherwise the element must sit under a node_modules directory or not
 * be an ES6 module, and its name must pass the project-wide import index check.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.resolve.JSIndexBasedResolveUtil;
import com.intellij.lang.javascript.psi.stubs.ES6ImportDeclarationPartIndex;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRequireExecutorFactory implements JSImportExecutorFactory {

  /**
   * Shared instance; the factory keeps no state, so one object serves every caller.
   */
  public static final JSRequireExecutorFactory FACTORY = new JSRequireExecutorFactory();


  @NotNull
  @Override
  public JSAddImportExecutor createExecutor(@NotNull PsiElement place) {
    return new JSAddRequireExecutor(place);
  }

  @Override
  public boolean isAvailable(@NotNull JSImportCandidate candidate, @NotNull PsiElement place) {
    JSModuleStatusOwner.ModuleStatus placeStatus = ES6PsiUtil.getModuleStatus(place);
    // A CommonJS place takes require for any candidate, so this check comes before the module-name
    // and element checks.
    if (placeStatus == JSModuleStatusOwner.ModuleStatus.COMMONJS) {
      return true;
    }

    // Reached only for non-CommonJS places: a module name with a remote URL prefix never gets a
    // require executor.
    if (candidate instanceof JSImportCandidateDescriptor descriptor &&
        JSUrlImportsUtil.startsWithRemoteUrlPrefix(descriptor.getModuleName())
    ) {
      return false;
    }

    PsiElement element = candidate.getElement();
    // With nothing resolved there is no file or module status to check, so require is allowed.
    if (element == null) {
      return true;
    }

    final PsiFile file = element.getContainingFile();
    if (file == null) {
      return false;
    }

    // The node_modules path check runs first; the module status of the element is read only when
    // that path check fails.
    final boolean isNodeModule = hasNodeModulesInPath(element) || ES6PsiUtil.getModuleStatus(element) != JSModuleStatusOwner.ModuleStatus.ES6;
    return isNodeModule && !isImportedInProject(candidate.getName(), place.getProject());
  }

  private static boolean hasNodeModulesInPath(@NotNull PsiElement element) {
    final VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
    return virtualFile != null && NodeModuleUtil.hasNodeModulesDirInPath(virtualFile, null);
  }

  /**
   * A null name counts as not imported, so the caller can still offer require. Otherwise the
   * answer is the negated result of querying the ES6 import-declaration-part index over project
   * files with a limit of 0.
   */
  private static boolean isImportedInProject(@Nullable String name, @NotNull Project project) {
    final GlobalSearchScope scope = ProjectScope.getProjectScope(project);
    return name != null && !JSIndexBasedResolveUtil
      .hasLessFilesInScope(scope, project, name, ES6ImportDeclarationPartIndex.KEY, 0);
  }
}
