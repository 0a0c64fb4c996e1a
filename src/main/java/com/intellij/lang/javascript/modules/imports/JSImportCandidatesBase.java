/*
 * Base for import candidate providers bound to one import place, with static helpers that decide
 * which project files to search. getStructureModuleRoot picks a root directory for the place, and
 * createProjectImportsScope narrows the place's resolve scope to files that may be imported from
 * it, bounded by that root when one is given.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSImportCandidatesBase implements JSImportCandidatesProvider {

  protected final @NotNull JSImportPlaceInfo myPlaceInfo;

  public JSImportCandidatesBase(@NotNull JSImportPlaceInfo placeInfo) {
    myPlaceInfo = placeInfo;
  }

  protected final @NotNull Project getProject() {
    return myPlaceInfo.getProject();
  }

  /**
   * The library set, the place and the place file are fetched once when the scope is created, then
   * reused by every contains call.
   */
  protected static @NotNull GlobalSearchScope createProjectImportsScope(@NotNull JSImportPlaceInfo placeInfo,
                                                                        @Nullable VirtualFile moduleRootDirectory) {
    Set<VirtualFile> libraries = TypeScriptLibraryProvider.getAllLibraries(placeInfo.getProject());
    PsiElement place = placeInfo.getPlace();
    VirtualFile placeFile = placeInfo.getFile();
    return new DelegatingGlobalSearchScope(JSResolveUtil.getResolveScope(place)) {
      // With a null root, any file passing the other checks is kept. Otherwise isAncestor with
      // strict set to true keeps only files strictly below the root directory.
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // skip the place file itself, libraries, node_modules and files outside the module root
        return super.contains(file)
               && !Objects.equals(placeFile, file)
               && !libraries.contains(file)
               && !NodeModuleUtil.hasNodeModulesDirInPath(file, null)
               && (moduleRootDirectory == null || VfsUtilCore.isAncestor(moduleRootDirectory,
                                                                         file,
                                                                         true));
      }
    };
  }

  /**
   * For TypeScript, the tsconfig directory is the root only when the place file lies strictly
   * under it. In every other case, including a missing config, the main module root found for the
   * place is returned, which may be null.
   */
  protected static @Nullable VirtualFile getStructureModuleRoot(@NotNull JSImportPlaceInfo placeInfo) {
    PsiElement place = placeInfo.getPlace();
    if (DialectDetector.isTypeScript(place)) {
      TypeScriptConfig tsConfig = TypeScriptConfigUtil.getConfigForPsiFile(place.getContainingFile());
      if (tsConfig != null) {
        VirtualFile directory = tsConfig.getConfigDirectory();
        if (VfsUtilCore.isAncestor(directory, placeInfo.getFile(), true)) {
          return directory;
        }
      }
    }
    return NodeModuleUtil.getMainModuleRoot(place);
  }
}
